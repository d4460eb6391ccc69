/*
 * Sets an ImageView's background drawable from a Chinese menu label, so a screen can draw its menu
 * icons from the label text alone.
 */
package com.quanotix.china.zhongjin.util;

import android.widget.ImageView;

import com.quanotix.china.zhongjin.R;

public class OAUtil {
    /**
     * name is matched by exact string equality in a switch. A null name makes the switch throw
     * NullPointerException, and a label with extra spaces or different wording falls to default.
     * Each matched case sets one mipmap resource as the background.
     */
    public static void setOARes(String name,  ImageView iv){
        switch (name){
            case "待审":
                iv.setBackgroundResource(R.mipmap.main_pending);
                break;
            case "会议":
                iv.setBackgroundResource(R.mipmap.main_meeting);
                break;
            case "知会":
                iv.setBackgroundResource(R.mipmap.main_inform);
                break;
            case "联系人":
                iv.setBackgroundResource(R.mipmap.main_contacts);
                break;
            case "已处理":
                iv.setBackgroundResource(R.mipmap.main_deal);
                break;
            case "综合办公":
                iv.setBackgroundResource(R.mipmap.main_oa);
                break;
            // "审批", "用车管理" and every unmatched label set nothing, so the ImageView keeps whatever
            // background it already had. A recycled view can therefore still show an earlier icon.
            case "审批":
                break;
            case "计划":
                iv.setBackgroundResource(R.mipmap.channel_1);
                break;
            case "主线":
                iv.setBackgroundResource(R.mipmap.channel_2);
                break;
            case "通讯录":
                iv.setBackgroundResource(R.mipmap.channel_3);
                break;
            case "备忘":
                iv.setBackgroundResource(R.mipmap.channel_4);
                break;
            case "日志":
                iv.setBackgroundResource(R.mipmap.channel_6);
                break;
            case "任务":
                iv.setBackgroundResource(R.mipmap.channel_7);
                break;
            case "网盘":
                iv.setBackgroundResource(R.mipmap.channel_8);
                break;
            case "公告":
                iv.setBackgroundResource(R.mipmap.channel_9);
                break;
            case "考勤":
                iv.setBackgroundResource(R.mipmap.channel_10);
                break;
            case "会议室":
                iv.setBackgroundResource(R.mipmap.channel_11);
                break;
            case "用车":
                iv.setBackgroundResource(R.mipmap.channel_12);
                break;
            case "考试":
                iv.setBackgroundResource(R.mipmap.channel_13);
                break;
            case "主界面更多":
                iv.setBackgroundResource(R.mipmap.ic_main_add);
                break;
            // Shares the main_deal image with "已处理", so the two labels look the same.
            case "指标管理":
                iv.setBackgroundResource(R.mipmap.main_deal);
                break;
            // Shares main_pending with "待审".
            case "发起审批":
                iv.setBackgroundResource(R.mipmap.main_pending);
                break;
            case "用车管理":
                break;
            default:
                break;
        }
    }
}
