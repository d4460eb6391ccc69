/*
 * Paged car list for car management. Data carries the current page, row count and total as text,
 * plus Rows with one entry per car.
 */
package com.quanotix.china.zhongjin.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 车辆信息--车辆管理
 */
public class CarInfoBean implements Serializable {
	public String errorCode;
	public String msg;
	public Data data;

	/**
	 * Paging values are Strings, so page arithmetic needs parsing first.
	 */
	public class Data implements Serializable {
		public String current,rowCount,total;
		public List<Rows> rows;
	}
	
	public class Rows implements Serializable {
		//1 : 使用中 2：空闲 （3：使用中新日历预定的，本人预的车不显示）
		public String id,status,personCountStr, personCount,carType,carTypeStr,carNo,driverName,driverYear,mobile;
	}

}
