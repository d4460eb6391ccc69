package com.quanotix.china.zhongjin.bean;

import java.util.List;

public class ToApproveBean {

    /**
     * instId : 6b10e7c6435941f7934260a4951fec16
     * name : 周八
     * type : 预算编制需求
     * entityId : d0530a09a4ef4368845f01af962c0ce7
     * entityType : 业务
     * action : ACCEPT
     * ownerName : 测试,维修列表
     * id : 56f65677b715423ca812eb2e660c8c99
     * status : 已重置
     * proceeding : 审批中
     * actionName : 接受审批
     */

    public int total;
    /**
     * A missing total reads as 0, so it cannot tell an empty result from an absent count.
     */
    public List<Data> rows;

    /**
     * This Data belongs to ToApproveBean; the sample's entityId and action have no fields here.
     */
    public class Data {
        public String id;
        public String startTime;
        public String endTime;
        public String instId;
        public String name;
        public String type;
        public String entityName;
        public String entityType;
        public String ownerName;
        public String status;
        public String proceeding;
        public String actionName;
    }
}
