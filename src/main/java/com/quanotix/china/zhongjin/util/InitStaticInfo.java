/*
 * Fills the static lookup table through SqlUtil with code and label pairs, each pair tagged with a
 * group string from "0" to "10". init clears the table first, then reuses one HashMap for every
 * group. For each group it fills the map, passes every entry to insertStaticInfo with that group's
 * tag, and clears the map before the next group. The constructor builds the SqlUtil from the given
 * Context, so init can be called straight after construction and called again later.
 */
package com.quanotix.china.zhongjin.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class InitStaticInfo {
    /**
     * Created once in the constructor and used for the clear and for every insert during init.
     */
    SqlUtil sqlUtil;
    private Context context;

    public InitStaticInfo(Context context) {
        this.sqlUtil = new SqlUtil(context);
        this.context = context;
    }

    public void init(){
        // Runs before any insert, so each init call clears the stored static info and then writes
        // all groups again.
        sqlUtil.clearStaticInfo();
        // One map is shared by all groups. Keys within a group must be unique, because a second
        // put with the same key replaces the first label and only one row is inserted.
        Map<String, String> info = new HashMap<>();
        info.put("01", "法定代表人");
        info.put("02", "财务负责人");
        info.put("03", "总经理");
        info.put("04", "其他高管");
        info.put("05", "部门负责人");
        info.put("06", "其他");
        // The third argument tags every row with its group. HashMap iteration order is
        // unspecified, so rows are not inserted in the order of the put calls.
        for (Map.Entry<String, String> i: info.entrySet()){
            sqlUtil.insertStaticInfo(i.getKey(), i.getValue(), "0");
        }

        // Clearing is required between groups. Without it, group "1" would insert again the
        // leftover "01" to "06" entries of group "0", with some labels replaced, and its later
        // groups would carry every earlier key as well.
        info.clear();
        info.put("01", "身份证");
        info.put("02", "护照");
        info.put("03", "识别证");
        info.put("04", "驾驶执照");
        info.put("05", "外国人永久居留证");
        info.put("06", "保险证");
        info.put("07", "出生证");
        info.put("08", "社保卡");
        info.put("09", "医疗卡");
        info.put("10", "外国居民身份证");
        info.put("11", "政府人员工作证");
        info.put("12", "个人税号");
        info.put("13", "军官证");
        info.put("14", "在留卡");
        info.put("15", "边民出入境通行证");
        info.put("16", "村民居委会证明");
        info.put("17", "士兵证");
        info.put("18", "港澳台居民往来通行证");
        info.put("19", "临时身份证");
        info.put("20", "户口本");
        info.put("21", "EMPL工作准证");
        info.put("22", "警官证");
        info.put("23", "香港身份证");
        info.put("24", "通行证(香港)");
        info.put("25", "特别证件(香港)");
        info.put("26", "其他");
        for (Map.Entry<String, String> i: info.entrySet()){
            sqlUtil.insertStaticInfo(i.getKey(), i.getValue(), "1");
        }

        // Keys in this group are single digits "0" to "3", unlike the zero-padded "01" style used
        // elsewhere. A lookup for code "03" in group "2" therefore finds nothing, while "3"
        // matches.
        info.clear();
        info.put("3", "潜在客户");
        info.put("0", "客户");
        info.put("1", "供应商");
        info.put("2", "中介机构");
        for (Map.Entry<String, String> i: info.entrySet()){
            sqlUtil.insertStaticInfo(i.getKey(), i.getValue(), "2");
        }

        info.clear();
        info.put("01", "通过");
        info.put("02", "未通过");
        info.put("03", "再议");
        info.put("04", "进行中");
        info.put("05", "未完成");
        for (Map.Entry<String, String> i: info.entrySet()){
            sqlUtil.insertStaticInfo(i.getKey(), i.getValue(), "3");
        }

        info.clear();
        info.put("01", "待审项目");
        info.put("02", "当前项目");
        info.put("03", "完成项目");
        for (Map.Entry<String, String> i: info.entrySet()){
            sqlUtil.insertStaticInfo(i.getKey(), i.getValue(), "4");
        }

        info.clear();
        info.put("01", "项目审批");
        info.put("02", "项目变更");
        info.put("03", "项目预评");
        info.put("04", "意向书审批");
        info.put("05", "质量分类");
        info.put("06", "续租业务");
        info.put("07", "应收租金转让");
        info.put("08", "资产处置");
        info.put("09", "综合审议");
        info.put("10", "综合授信");
        info.put("11", "租审会");
        info.put("12", "董风会");
        info.put("13", "董关会");
        for (Map.Entry<String, String> i: info.entrySet()){
            sqlUtil.insertStaticInfo(i.getKey(), i.getValue(), "5");
        }

        // Keys here are three-letter currency codes rather than numbers, so group "6" codes are
        // compared as text like all the others.
        info.clear();
        info.put("GBP", "英镑");
        info.put("IEP", "爱尔兰镑");
        info.put("TWD", "新台币");
        info.put("SGD", "新加坡元");
        info.put("ATS", "先令");
        info.put("XDR", "特别提款权");
        info.put("CHF", "瑞士法郎");
        info.put("USD", "美元");
        info.put("JPY", "日圆");
        info.put("EUR", "欧元");
        info.put("NOK", "挪威克朗");
        info.put("FIM", "马克");
        info.put("LUF", "卢森堡法郎");
        info.put("SUR", "卢布");
        info.put("CAD", "加拿大元");
        info.put("NLG", "荷兰盾");
        info.put("CNY", "人民币元");
        info.put("HKD", "港元");
        info.put("MOP", "澳门元");
        info.put("AUD", "澳元");
        info.put("ISK", "冰岛克朗");
        info.put("DEM", "德国马克");
        info.put("RUB", "俄罗斯卢布");
        info.put("FRF", "法国法郎");
        info.put("NZD", "新西兰元");
        info.put("ITL", "意大利里拉");
        info.put("INR", "印度卢比");
        for (Map.Entry<String, String> i: info.entrySet()){
            sqlUtil.insertStaticInfo(i.getKey(), i.getValue(), "6");
        }

        info.clear();
        info.put("01", "预备");
        info.put("02", "开始");
        info.put("03", "完成");
        info.put("04", "取消");
        for (Map.Entry<String, String> i: info.entrySet()){
            sqlUtil.insertStaticInfo(i.getKey(), i.getValue(), "7");
        }

        info.clear();
        info.put("01", "营业税");
        info.put("02", "全额增值税");
        info.put("03", "利息增值税");
        info.put("04", "不适用");
        for (Map.Entry<String, String> i: info.entrySet()){
            sqlUtil.insertStaticInfo(i.getKey(), i.getValue(), "8");
        }

        info.clear();
        info.put("01", "融资租赁");
        info.put("02", "经营租赁");
        for (Map.Entry<String, String> i: info.entrySet()){
            sqlUtil.insertStaticInfo(i.getKey(), i.getValue(), "9");
        }

        info.clear();
        info.put("01", "直租");
        info.put("02", "回租");
        for (Map.Entry<String, String> i: info.entrySet()){
            // The group tag is the two-character string "10", not a number, and is passed exactly
            // as written.
            sqlUtil.insertStaticInfo(i.getKey(), i.getValue(), "10");
        }

    }
}
