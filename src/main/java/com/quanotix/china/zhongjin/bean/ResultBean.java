package com.quanotix.china.zhongjin.bean;

public class ResultBean {

    /**
     * errorCode : S
     * ifUse : true
     * msg :
     */

    public String errorCode;
    /**
     * ifUse is a String, so compare it with text such as "true".
     */
    public String ifUse;
    public String msg;
}
