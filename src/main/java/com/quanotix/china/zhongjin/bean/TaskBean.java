/*
 * Holds only a single task name string, unset until assigned.
 */
package com.quanotix.china.zhongjin.bean;

public class TaskBean {

    public String taskName;
}
