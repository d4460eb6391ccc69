/*
 * Simple id-and-name pair, such as an id of 01 with its label.
 */
package com.quanotix.china.zhongjin.bean;

public class StaticBean {

    /**
     * id : 01
     * name : 急件
     */

    public String id;
    public String name;
}
