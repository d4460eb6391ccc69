package com.quanotix.china.zhongjin.bean;

import java.io.Serializable;
import java.util.List;

public class ToAllocateBean implements Serializable {
    /**
     * msg : success
     * errorCode : S
     * data : {"total":9,"current":"0","rowCount":"5","rows":[]}
     */

    public String msg;
    public String errorCode;

    public Data data;

    public class Data implements Serializable {
        /**
         * total is an int while current and rowCount are Strings; with total 9 and rowCount "5",
         * rowCount needs parsing before any arithmetic.
         */
        public int total;
        public String current;
        public String rowCount;
        /**
         * id : 1a482d9ff0d0469ca7251cdc5a626a14
         * organizationName : 总经办【行政专员  赵六】
         * rank : Single
         * creatorName : 赵六
         * creatorMobile : 13800000000
         * bookedDate : 2016-10-27 05:00:00
         * destination : 细节啊
         * reason : 事实上
         * driverName : 孙七
         * driverContactInfo : 13900000000
         * carNo : 粤BA00000
         * refuseReason :
         * isLeader : Yes
         * reservationStatus : 2
         * createDate : 1477523882000
         * useCarType : 商务车
         * createUserId : aa118c518f8f491296cd85e917d8e891
         * startPlace : 腾讯
         * personCount : 2
         * evaluation :
         * validFlag : true
         */

        public List<Rows> rows;
    }

    /**
     * Rows is a sibling of Data, not nested inside it, though Data.rows holds Rows items.
     */
    public class Rows implements Serializable {
        public String id;
        public String organizationName;
        public String rank;
        public String creatorName;
        public String creatorMobile;
        public String bookedDate;
        public String destination;
        public String reason;
        public String driverName;
        public String driverContactInfo;
        public String carNo;
        public String refuseReason;
        public String isLeader;
        public String reservationStatus;
        public String createDate;
        public String useCarType;
        public String createUserId;
        public String startPlace;
        public String personCount;
        public String evaluation;
        /**
         * The only boolean in Rows; an absent key reads as false.
         */
        public boolean validFlag;
    }
}
