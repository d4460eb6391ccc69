/*
 * Driver list reply for car management: an error code, a message, and one Data entry per driver
 * with name, gender, years, phone and status as text.
 */
package com.quanotix.china.zhongjin.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 车辆信息--司机列表
 */
public class DriverListBean implements Serializable {
	public String errorCode;
	public String msg;
	public List<Data> data;

	public class Data implements Serializable {

		public String id, driverName, gender, driverYear, mobile,driverStatus,contactInfo;
	}
}
