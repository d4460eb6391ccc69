/*
 * Reservation reply: error code, message, and data holding id, reservation status and creator id
 * as text.
 */
package com.quanotix.china.zhongjin.bean;

public class ArrangeBean {
	public String errorCode;
	public String msg;
	
	public Data data;
	
	public class Data{
		public String id;
		//已预定 待使用 5
		public String reservationStatus;
		public String createUserId;
	}
}
