package com.quanotix.china.zhongjin.bean;

import java.io.Serializable;
import java.util.List;

public class CarListBean implements Serializable {
	//data=-3, msg=这段时间车辆都不足了
	public String errorCode;
	public String msg;
	public Data data;
	
//	1：待审批 2：待确定 3：已取消 4：被拒绝 5：已取到车 6: 已还车
//	-1:已预定，驳回； -2：已预定，错误； -3：失败，
	
	public class Data implements Serializable{
		public List<Item> rows;
		/**
		 * Paging counters are ints, so they stay 0 when not set.
		 */
		public int current;
		public int total;
		public int rowCount;
	}
	
	/**
	 * Item is an inner class, so serializing one also writes the enclosing CarListBean and its
	 * page.
	 */
	public class Item implements Serializable{
		public String id;
		// 1:司机是自己
		public String isLeader, memo, carApplyTime, reservationStatus, status;
		public String personCountStr, bookedDate, carTypeStr;// carTypeStr string - 车辆类型,例如:微型车
		// personCount string 乘车人数选项,例如:-1,表示不限
		public String personCount, carNo, carType, driverName, driverContactInfo;
	}
}
