/*
 * Exam list reply. Each Item is one test assigned to a receiver, with name, type, score, status,
 * timing and audit fields, mostly as text.
 */
package com.quanotix.china.zhongjin.bean;

import java.io.Serializable;
import java.util.List;

public class ExamBean implements Serializable {
	
	public List<Item> list;
	
	public class Item implements Serializable{
		
		public String testName, testType, testMemo, testNumber, receiverId, testTime;
		public String testScore, ifExist, id;
		public String testStartTime;
		/**
		 * Unlike testStartTime, the end time is a boxed Long, so it can be compared numerically
		 * but is null when absent.
		 */
		public Long testEndTime;
		public String status;
		public String all;// 0代表可重复考试，1代表只能考一次
		public String createDate;
		public String createUserId;
		public String createUserName;
		public String enableFlag;
		public String lastUpdateDate;
		public String lastUpdateUserId;
		public String personStore;
		public String receiverName;
	}
}
