package com.quanotix.china.zhongjin.bean;

import java.io.Serializable;
import java.util.List;

public class MeetingRoomListBean implements Serializable {
// 可预定 1、 预定状态  0--删除
//	{
//		  "errorCode": 0,
//		  "data": [
//		    {
//		      "customField": "",
//		      "ifSupportVedio": "0",
//		      "personCount": "4",
//		      "mome": "hhhhhhhhhhhhhhhhhhhhhhh",
//		      "id": "4f6c46d9c8547a0a7851b23e5d6c05d",
//		      "roomName": "木星",
//		      "roomNo": "02ewqe",
//		      "roomStatus": "0",
//		      "ownerName": "工程部综合办",
//		      "location": "上海",
//		      "ifSupportVoh": "0",
//		      "roomStatusStr": "可预定"
//		    }
//		  ],
//		  "msg": "SUCCESS"
//	}

	public String errorCode;
	public List<MeetingRoomItem> data;
	public String msg;

	/**
	 * Room row; roomUsingUser names whoever is using or has booked the room.
	 */
	public class MeetingRoomItem implements Serializable {
		// roomUsingUser当前使用（或者预定）人名字
		public String id;
		public String mome, ownerName;
		public boolean ifSupportVedio, ifSupportVoh;
		/**
		 * roomStatus is a string code and roomStatusStr its display text, such as "0" with 可预定 in
		 * the sample.
		 */
		public String name, location, roomNo, roomStatus, roomStatusStr, personCount, roomUsingUser, contactInfo;
	}
}
