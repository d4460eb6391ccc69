package com.quanotix.china.zhongjin.bean;

import java.io.Serializable;

/**
 * 员工打卡信息
 */
public class AttendanceBean implements Serializable {

	public String errorCode;
	public String workTime; // 上下班时间 9:00-17:30
	public String msg;
	/**
	 * Server clock in milliseconds, used to correct device time. As a Long, it may be null.
	 */
	public Long serverDate; // 毫秒,用来校正时间

	public AttendanceInfo attendance; // 该员工有可能打卡记录为空

	public AttendanceInfo[] explaination; // 后台没数据

	public class AttendanceInfo implements Serializable {
		// inDevice --上班打卡设备 outDevice--下班打卡设备
		// signInDevice --签到打卡设备 signOutDevice--签退打卡设备
		public String id, type, address, memo, result, status;// 出勤 4--迟到 5早退 6旷工 7异常
		public String inDevice, inResult, outDevice, outResult;
		public String signInDevice, signInResult, signOutDevice, signOutResult;
		public String signInTime, signOutTime;
		/**
		 * Per-record work time, separate from the top-level workTime.
		 */
		public String workTime;
	}
}
