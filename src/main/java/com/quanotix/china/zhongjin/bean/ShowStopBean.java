package com.quanotix.china.zhongjin.bean;

public class ShowStopBean {

    /**
     * taskId : efd0dce23d35464ea615b90d8b546f6a
     * actionName : ABORT
     * companyCode : ZJQD
     */

    public String taskId;
    /**
     * Sample value is ABORT; it is kept as free text, not an enum.
     */
    public String actionName;
    public String companyCode;
}
