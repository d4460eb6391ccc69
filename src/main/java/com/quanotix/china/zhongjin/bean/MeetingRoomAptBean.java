package com.quanotix.china.zhongjin.bean;

import java.io.Serializable;
import java.util.List;

public class MeetingRoomAptBean implements Serializable {
	
//	0-可预定  1--已预定， 2--使用中
	public String roomStatusStr;// 0--删除	
	
//	{"roomStatusStr":"使用中","rows":[{"bookedDate":"2016-12-21 11:30-14:00",
//		"contactInfo":"",
//		"createUserId":"5a447a51b1db4afbba5181332206c26b",
//		"id":"a596de2cad3a49d099620876ccd58a2f","reservationStatus":"3",
//		"roomName":"哈哈哈","roomNo":"232","status":"1","userName":""}],"total":10}
	public Data data;
	
	/**
	 * total is a string here, while each item carries its own int current.
	 */
	public class Data implements Serializable{
		public String total;
		public List<MeetingRoomAptItem> rows;// 使用记录
	}
	
	/**
	 * status and reservationStatus are separate string codes, listed in the note above.
	 */
	public class MeetingRoomAptItem implements Serializable{
//		1	1待审批 2待分派 3已取消 4被拒绝 5已预定，等待使用 6已预定，使用中
//	1	1--正常 0--删除	
		public String roomName,userName,roomNo,id,status;
		public String contactInfo,createUserId,reservationStatus;
		/**
		 * bookedInterval sits beside bookedDate; the sample shows only bookedDate.
		 */
		public String bookedDate, bookedInterval;// 2016-12-21 11:30-14:00
		public int current;
	}
}
