package com.quanotix.china.zhongjin.bean;

public class MeetingRoomBookedDeatilBean {

//	errorCode : 0{0无  1待审批 2待分派 3已取消 4被拒绝 5已预定，等待使用 6已预定，使用中}reservationStatus : 已预定，其他
//用mome显示说明 hasHigherUnit : 0{0无 否  1有 是}hasForeignGuest : 0ifNeedVedio ifNeedVoh id 
	
//	新日期 { "data": {
//		  "contactInfo": "",
//		  "ifNeedVedio": true,
//		  "status": "",
//		  "createUserId": "940425722a7c4a138ad30015b44783ec",
//		  "userName": "",
//		  "id": "540bd28994024c18bd45528fb33d12cd",
//		  "leaderType": "",
//		  "hasForeignGuest": false,
//		  "hasHigherUnit": false,
//		  "personCount": "",
//		  "reservationStatus": "1待审批 2待分派 3已取消 4被拒绝 5已预定，等待使用 6已预定，使用中",
//		  "bookedDate": "明天 08:30-10:30",
//		  "roomNo": "606",
//		  "ifNeedVoh": false,
//		  "ifSupportVoh": true,
//		  "mome": "",
//		  "ifSupportVedio": false,
//		  "roomName": "天王星"
//	  },
//		  "errorCode": 0,
//		  "msg": "SUCCESS"
//	}
	
	
	
//	{"data":{"contactInfo":"","ifSupportVedio":"0","hasForeignGuest":"0",
//	"personCount":"4","mome":"hhhhhhhhhhhhhhhhhhhhhhh","leaderType":"0","createUserId":"56210e7fc9774c06ac66214beac313d0",
//	"status":"1","roomName":"木星","id":"4f6c46d9c8547a0a7851b23e5d6c05d","roomNo":"02ewqe",
//	"hasHigherUnit":"0","bookedDate":"2016-12-21 13:30-15:30","userName":"",
//	"ifSupportVoh":"0","ifNeedVedio":"0","ifNeedVoh":"0","errorCode":0,"leaderTypeStr":"一般领导","msg":"SUCCESS"}
	public String errorCode, msg;
	public Data data;
	
	public class Data{
		public String mome;
		public String id;
		public String leaderTypeStr, leaderType;
		public String roomNo, userName, bookedDate, bookedInterval;
		public String createUserId, roomName, contactInfo;
		public String ifSupportVoh, ifSupportVedio;
		/**
		 * These two are booleans, while ifSupportVoh and ifSupportVedio stay strings; the older
		 * sample sends all four as "0" or "1" text.
		 */
		public boolean ifNeedVoh, ifNeedVedio;// 是否需要语音会议和视频会议
		/**
		 * These are strings; the samples show hasHigherUnit both as "0" and as false.
		 */
		public String hasHigherUnit,hasForeignGuest,reservationStatus, status, personCount;

		/**
		 * Primitive int, so it stays 0 when not set.
		 */
		public int current;
	}
	
}
