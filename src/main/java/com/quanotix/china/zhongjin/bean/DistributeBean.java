/*
 * Distribution target: the workflow node id and name, the execution id, and candidate users as
 * String arrays.
 */
package com.quanotix.china.zhongjin.bean;

import java.io.Serializable;
import java.util.List;

public class DistributeBean implements Serializable{
	public String nodeId;
	public String nodeName;
	public String executionId;
	public List<String[]> userList;
}
