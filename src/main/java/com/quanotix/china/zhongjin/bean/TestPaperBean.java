package com.quanotix.china.zhongjin.bean;

public class TestPaperBean {


    /**
     * id : cd93ea87f392470f95fadf659122248c
     * countNumber : 4
     * status : 0
     * personStore : 否
     * testName : 会议 5  复制
     * testTime : 2
     * testScore : 30
     * testMemo :
     * testNumber : 4
     * ifExamUser : Yes
     */

    public Data testPaper;

    public class Data {
        public String id;
        public String status;
        public String personStore;
        public String testStartTime;
        /**
         * Boxed Long, unlike testStartTime, so a missing end time stays null and unboxing it
         * throws.
         */
        public Long testEndTime;
        public String testName;
        public String testTime;
        public String testScore;
        public String testMemo;
        public String testNumber;
        public String ifExamUser;
    }
}
