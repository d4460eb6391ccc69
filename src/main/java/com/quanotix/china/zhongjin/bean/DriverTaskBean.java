package com.quanotix.china.zhongjin.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 车辆管理我的任务 成功
 */
public class DriverTaskBean implements Serializable {
	public String errorCode;
	public String msg;
	public List<Data> data;

	public class Data implements Serializable {
		//isLeader 0--1
		public String id, reservationStatus, reason, carNo, createDate, refuseReason, driverContactInfo, organizationName, driverName, destination, userName, endDate, bookedDate, startPlace, useCarType, startDistance, endDistance, creatorMobile, createName, totalDistance, isLeader, personCount;
		/**
		 * validFlag is a primitive boolean, so it reads false unless set. No field receives the
		 * sample's couldSubmit key.
		 */
		public boolean validFlag;
	}

//	{"data": [
//	          {"reservationStatus": "6","reason": "测试测试","carNo": "","createDate": "2017-04-19 19:24:32","driverName": "","destination": "1111","userName": "测试回显","bookedDate": "","startPlace": "1111","useCarType": "1", "creatorMobile": "","couldSubmit":"false"}],
//	 "msg": "SUCCESS","errorCode": 0
//	}
}
