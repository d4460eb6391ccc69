/*
 * Holds a rule check outcome: a rule type and message, some flags, and a list of rules, each with
 * its own success flag, check results and rule models. The nested classes are inner classes, so
 * serializing one also writes its enclosing ShowApprove2Bean, which is therefore Serializable too.
 */
package com.quanotix.china.zhongjin.bean;

import java.io.Serializable;
import java.util.List;

public class ShowApprove2Bean implements Serializable {

    /**
     * content : [{"checkResult":{"msg":"","success":true},"id":"cba63c3b0a8b40909d52270ffaf0f5ce",
     * "name":"合同必填的内容不能为空","ruleModelList":[],"success":true}]
     * ruleType : Warn
     */

    public String ruleType;
    public String msg;
    public boolean canForce;
    public String readFlag;
    public String taskType;
    /**
     * checkResult : {"msg":"","success":true}
     * id : cba63c3b0a8b40909d52270ffaf0f5ce
     * name : 合同必填的内容不能为空
     * ruleModelList : []
     * success : true
     */

    public List<Rules> content;

    /**
     * As a non-static inner class, a Rules instance can only be created through an enclosing
     * ShowApprove2Bean instance.
     */
    public class Rules implements Serializable {
        public String id;
        public String name;
        public boolean success;
        /**
         * msg :
         * success : true
         */

        public List<CheckResult> checkResultList;
        public List<RuleModole> ruleModelList;
        public boolean canForce;
    }

    /**
     * msg :
     * success : true
     */

    public class CheckResult implements Serializable {

        public String msg;

        public boolean success;
    }

    /**
     * One rule model entry with an id, a display name and a force flag.
     */
    public class RuleModole implements Serializable {
        /**
         * ruleModule : BusinessLicenseAgreement
         * businessRuleId : 用合同文件扫描件
         * businessRuleName : 用合同文件扫描件
         */

        public String businessRuleId;
        public String businessRuleName;
        public boolean forceFlag;
    }
}
