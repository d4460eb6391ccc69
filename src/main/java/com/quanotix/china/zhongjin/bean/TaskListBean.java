/*
 * Holds task rows, each row a string array.
 */
package com.quanotix.china.zhongjin.bean;

import java.util.List;

public class TaskListBean {

    public List<String[]> taskList;
}
