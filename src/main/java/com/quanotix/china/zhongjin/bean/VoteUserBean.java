package com.quanotix.china.zhongjin.bean;

public class VoteUserBean {

    /**
     * aid : 2e2fe66dc7aa4f76980b915ca6fc7de6
     * name : 李四
     * uid : fd1e034fa6c94a3f95518c77655414cb
     * result : 9
     * opinion : 0
     */
    public String aid;
    public String name;
    public String uid;
    /**
     * result and opinion are Strings even though the sample shows digits.
     */
    public String result;
    public String opinion;
}
