/*
 * Each approver arrives as a bare String array, so its fields are read by index.
 */
package com.quanotix.china.zhongjin.bean;

import java.io.Serializable;
import java.util.List;

public class ApproverBean implements Serializable{
	public List<String[]> userList;
}
