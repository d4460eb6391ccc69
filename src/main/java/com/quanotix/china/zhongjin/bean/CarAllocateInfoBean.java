/*
 * Reply listing cars for allocation: an error code, a message, and one Data entry per car with
 * status, seat count, type, plate and driver details, all as text.
 */
package com.quanotix.china.zhongjin.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 车辆信息
 */
public class CarAllocateInfoBean implements Serializable {
	public String errorCode;
	public String msg;
	public List<Data> data;

	public class Data implements Serializable {
		//1 : 使用中 2：空闲 3：使用中新日历预定的
		public String id,status,personCountStr, personCount,carType,carTypeStr,carNo,driverName,driverYear,mobile;
	}
}
