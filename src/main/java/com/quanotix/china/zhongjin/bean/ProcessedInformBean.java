package com.quanotix.china.zhongjin.bean;

import java.io.Serializable;
import java.util.List;

public class ProcessedInformBean implements Serializable {

    /**
     * positionList : [{"code":"iPosition","entityId":"355d6a4fcbab40268f48e710cf14cf8f","id":"18e1e14406b743a29a6638c56bfd43d7","lv":5,"name":"张三","root":"ZJQD","type":"U","isParent":false}]
     * selectType : d
     */

    public String selectType;
    /**
     * code : iPosition
     * entityId : 355d6a4fcbab40268f48e710cf14cf8f
     * id : 18e1e14406b743a29a6638c56bfd43d7
     * lv : 5
     * name : 张三
     * root : ZJQD
     * type : U
     * isParent : false
     */

    public List<InformDepartment> positionList;

    /**
     * Each entry references its enclosing ProcessedInformBean, which therefore must stay
     * Serializable.
     */
    public class InformDepartment implements Serializable {
        public String code;
        public String entityId;
        public String id;
        /**
         * Primitive int, so a missing lv reads as 0 rather than null.
         */
        public int lv;
        public String name;
        public String root;
        public String type;
        /**
         * Kept as a String, not a boolean, so compare it as text.
         */
        public String isParent;
        public String enableFlag;

    }
}
