/*
 * Shows the details of one sign-in or sign-out record received through the intent, and lets the
 * user file a complaint when the result is abnormal. initView sets up the window and injects the
 * views. initData reads the "flag" and "data" extras and fills in the time, device and result for
 * the side that flag selects. It then checks the record's explanation entries of the same type to
 * show their processing state. The complaint button opens ComplaintActivity with request code 1,
 * and onActivityResult shows the text it returns.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.AttendanceBean;
import com.quanotix.china.zhongjin.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * @desc 考勤详情
 *
 */

public class AttendanceDetailActivity extends BaseActivity {

    @ViewInject(R.id.btn_attendance_detail_cp)
    private Button btn_attendance_detail_cp;
    @ViewInject(R.id.tv_attendance_detail_cp_result)
    private TextView tv_attendance_detail_cp_result;
    @ViewInject(R.id.iv_attendance_detail_device)
    private ImageView iv_attendance_detail_device;
    @ViewInject(R.id.tv_attendance_detail_time)
    private TextView tv_attendance_detail_time;
    @ViewInject(R.id.tv_attendance_detail_device)
    private TextView tv_attendance_detail_device;
    @ViewInject(R.id.tv_attendance_detail_date)
    private TextView tv_attendance_detail_date;
    @ViewInject(R.id.tv_attendance_detail_info)
    private TextView tv_attendance_detail_info;
    @ViewInject(R.id.tv_attendance_cpinfo)
    private TextView tv_attendance_cpinfo;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.back)
    private ImageView back;


    /**
     * Holds "SIGNIN" or "SIGNOUT". It chooses which half of the record is shown, which explanation
     * entries match, and it is passed on to ComplaintActivity.
     */
    private String flag;
    private AttendanceBean bean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_attendancedetail);
        // The injection has to follow setContentView, because the @ViewInject fields are looked up
        // in the inflated layout.
        ViewUtils.inject(this);
        title.setText("考勤详情");
    }

    @Override
    public void initData() {
        try {
            flag = getIntent().getStringExtra("flag");
            bean = (AttendanceBean) getIntent().getSerializableExtra("data");

            // The date line comes from Utils.getCurrentTime("1") and Utils.getWeekDay(), not from
            // the record's own times.
            tv_attendance_detail_date.setText(Utils.getCurrentTime("1") + "  " + Utils.getWeekDay());

            // Any flag other than these two leaves the time, device and result views as the layout
            // defines them.
            if (flag.equals("SIGNIN")) {
                tv_attendance_detail_time.setText(Utils.getHM(bean.attendance.signInTime) + "  签到");
                // "NORMAL" is the receiver of equals, so a null result is treated as abnormal and
                // still reveals the complaint button and reason text.
                if (!"NORMAL".equals(bean.attendance.signInResult)) {
                    btn_attendance_detail_cp.setVisibility(View.VISIBLE);
                    tv_attendance_detail_info.setVisibility(View.VISIBLE);
                    tv_attendance_detail_info.setText(bean.attendance.inResult);
                }
                // "MOBILE" selects the phone icon, and every other device value falls back to the
                // PC icon.
                if (bean.attendance.signInDevice.equals("MOBILE")) {
                    iv_attendance_detail_device.setBackgroundResource(R.mipmap.sign_phone);
                } else {
                    iv_attendance_detail_device.setBackgroundResource(R.mipmap.sign_pc);
                }
                tv_attendance_detail_device.setText(bean.attendance.inDevice + " , " + bean.attendance.address);
            } else if (flag.equals("SIGNOUT")) {
                tv_attendance_detail_time.setText(Utils.getHM(bean.attendance.signOutTime) + "  签退");
                if (!"NORMAL".equals(bean.attendance.signOutResult)) {
                    btn_attendance_detail_cp.setVisibility(View.VISIBLE);
                    tv_attendance_detail_info.setVisibility(View.VISIBLE);
                    tv_attendance_detail_info.setText(bean.attendance.outResult);
                }
                if (bean.attendance.signOutDevice.equals("MOBILE")) {
                    iv_attendance_detail_device.setBackgroundResource(R.mipmap.sign_phone);
                } else {
                    iv_attendance_detail_device.setBackgroundResource(R.mipmap.sign_pc);
                }
                tv_attendance_detail_device.setText(bean.attendance.outDevice + " , " + bean.attendance.address);
            }

            // This runs after the flag block, so a matching explanation hides the complaint button
            // even for an abnormal result. For example, a "SIGNIN" record with an entry {type
            // "SIGNIN", status "FINISHED"} shows 已处理 and its memo. When several entries match, the
            // last one's status and memo remain.
            for (AttendanceBean.AttendanceInfo adi : bean.explaination) {
                if (adi.type.equals(flag)) {
                    tv_attendance_detail_cp_result.setVisibility(View.VISIBLE);
                    if (adi.status.equals("FINISHED")) {
                        tv_attendance_detail_cp_result.setText("已处理");
                    } else {
                        tv_attendance_detail_cp_result.setText("未处理");
                    }
                    tv_attendance_cpinfo.setText(adi.memo);
                    btn_attendance_detail_cp.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("reqcode；" + requestCode + "rescode；" + resultCode);
        // Request code 1 matches the startActivityForResult call in onClick. The result code is
        // not checked, so any returned intent carrying "data" updates the screen.
        switch (requestCode) {
            case 1:
                // If ComplaintActivity closes without a result intent, the screen keeps its
                // current text and the button stays visible.
                if (data != null) {
                    String result = data.getStringExtra("data");
                    tv_attendance_cpinfo.setText(result);
                    btn_attendance_detail_cp.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

    }

    @OnClick({R.id.back, R.id.btn_attendance_detail_cp})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_attendance_detail_cp:
                // The same record and flag this screen received are forwarded, so the complaint
                // screen works on the identical sign-in or sign-out side.
                Intent intent = new Intent(this, ComplaintActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", bean);
                intent.putExtras(bundle);
                intent.putExtra("flag", flag);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

}
