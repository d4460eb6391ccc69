package com.quanotix.china.zhongjin.bean;

import java.util.List;

public class PreApproveProcessBean {

    /**
     * id : 存储记录
     * startTime : 时间
     * approveStep : 审批步骤
     * approver : 审批人名字
     * ownerName : 审批类型
     * proceeding : 审批中
     * status : 进行中
     */

    public List<ApproveProcess> preProcessList;

    /**
     * Times, step and status are all kept as Strings, so nothing is parsed here.
     */
    public class ApproveProcess {
        public String id;
        public String startTime;
        public String endTime;
        public String approveStep;
        public String approver;
        public String proceeding;
        public String status;
        public String ownerName;
    }
}
