/*
 * Approval history reply: a process flag, a text-to-text map of variables, and the list of comment
 * entries, each with task, assignee, end time, opinion text and next user.
 */
package com.quanotix.china.zhongjin.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ApproveRecordBean implements Serializable{
	public String processFlag;
	public Map<String, String> variable;// 用户
	public List<Data> commentList;

	public class Data implements Serializable{
		
		public String id;
		public String flag;
		public String endTime;
		public String assignee;
		public String taskKey;// 标题
		public String yj;// 意见---内容
		public String taskId;
		public String nextUser;
		public String taskName;

	}
}
