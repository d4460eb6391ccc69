package com.quanotix.china.zhongjin.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Car booking detail response. data is a list, matching the sample below, so read entries by
 * index.
 */
public class DriverDetailBean {
	/**
	 * 车辆预定详情
	 */
	public String errorCode;
	public List<Data> data;
	public String msg;

	/**
	 * Every field is a string; personCount sits beside isLeader though the sample omits it.
	 */
	public class Data implements Serializable {
		public String createName, id, endDate, reservationStatus, reason, organizationName, driverName, createDate,
				destination, userName, carNo, bookedDate, startPlace, useCarType, totalDistance, creatorMobile,
				isLeader, personCount;
	}
//	{
//		  "errorCode": 0,
//		  "data": [
//		    {
//		      "createName": "",
//		      "id": "",
//		      "endDate": "",
//		      "reservationStatus": "",
//		      "reason": "",
//		      "organizationName": "",
//		      "driverName": "",
//		      "createDate": "",
//		      "destination": "",
//		      "userName": "",
//		      "carNo": "",
//		      "bookedDate": "",
//		      "startPlace": "",
//		      "useCarType": "",
//		      "totalDistance": "",
//		      "creatorMobile": "",
//		      "isLeader": ""
//		    }
//		  ],
//		  "msg": "SUCCESS"
//	}
		
}
