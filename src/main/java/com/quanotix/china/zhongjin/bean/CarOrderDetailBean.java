/*
 * Detail reply for one car booking: errorCode and msg (0 and SUCCESS in the sample) plus Data with
 * booking times, places, reason, car type and plate.
 */
package com.quanotix.china.zhongjin.bean;

public class CarOrderDetailBean {
    /**
     * data : {"bookedDate":"2017-02-07 21:00-2017-02-08 22:00","carApplyTime":"2017-02-08 10:20:53","carNo":"","carType":"1","createDate":"2017-02-08 10:20:53","creatorName":"","destination":"昆山","id":"f12ea75e8a854a3ebb96cda6411b4b27","isLeader":"1","personCount":"0","reason":"测试","startPlace":"上海"}
     * errorCode : 0
     * msg : SUCCESS
     */

    public Data data;
    /**
     * Kept as a String although the sample sends the number 0, so success checks compare against
     * "0".
     */
    public String errorCode;
    public String msg;

    /**
     * bookedDate packs the start and end into one string, as date-time, hyphen, date-time, so the
     * caller must split it. carNo and creatorName may be empty, as in the sample.
     */
    public class Data {
        /**
         * bookedDate : 2017-02-07 21:00-2017-02-08 22:00
         * carApplyTime : 2017-02-08 10:20:53
         * carNo :
         * carType : 1
         * createDate : 2017-02-08 10:20:53
         * creatorName :
         * destination : 昆山
         * id : f12ea75e8a854a3ebb96cda6411b4b27
         * isLeader : 1
         * personCount : 0
         * reason : 测试
         * startPlace : 上海
         */

        public String bookedDate;
        public String carApplyTime;
        public String carNo;
        public String carType;
        public String createDate;
        public String creatorName;
        public String destination;
        public String id;
        /**
         * isLeader and personCount are text codes such as "1" and "0", not numbers or booleans.
         */
        public String isLeader;
        public String personCount;
        public String reason;
        public String startPlace;
    }
}
