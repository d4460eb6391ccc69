package com.quanotix.china.zhongjin.bean;

import java.util.List;

public class MeetingBean {
//	{"rows": [{"meetingStatus": true,"enableFlag": true,"id": "f3e87541877a4554a367aaf14ace7e01","
//		name": "测试3","meetingTime": "2016-10-27 12:00-20:00","organizationName": "集团",
//		"meetingType": "古代传奇","owerId": "9b16e6c98d7d4f399a9d9af8103b6441","meetingOrganizationName": "该类型没有定义组织结构",
//		"meetingName": "测试3","meetingOwnerName": "","auditingStatus": false,
//		"updatePermission": 0,"ownerDepartmentId": "6db4fb0fa55940cf923eb65449d0d80e","viewCommissionerListPermission": 0,
//		"time": "4天10小时16分钟"}
//	],"total": 3}
	
	public List<Rows> rows;
	/**
	 * Primitive int, so it stays 0 when not set.
	 */
	public int total;
	
	/**
	 * Row of the meeting list; time is a duration text like the sample's 4天10小时16分钟, not a
	 * timestamp. owerId matches the sample key.
	 */
	public class Rows{
		public String name, id, time, meetingName;
		public String meetingType, owerId, status;
		public String meetingOrganizationName, meetingOwnerName;
		public String updatePermission, ownerDepartmentId;
		public String viewCommissionerListPermission, meetingTime, organizationName;
		/**
         * meetingStatus:
         * 0--未开始 显示为灰色
         * 1--已经结束 显示为灰色
         * 2--当前会议 显示颜色鲜亮的会议图表 > 跳转html
		 */
		public String enableFlag, meetingStatus;
		
//		"enableFlag": false 是否禁用 true禁用 false启用 
//		"meetingType": "工程部会议类型"  会议类型
//		"meetingName": "工程部会议名称"; 会议类型
//		"originalFileName": "测试2.txt",附件 大小"fileSize": 16
//		"remindTypeStr": "会议提醒类型",
//		"meetingName": "工程部会议（提醒）",
//		"remindTypeName": "会议提醒类型",
	}
}
