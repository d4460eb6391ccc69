/*
 * Leader list. Each LeaderType has a display name, a value code and an id. In the sample the
 * values run "0", "1", "2" in list order.
 */
package com.quanotix.china.zhongjin.bean;

import java.util.List;

/**
 * 领导列表
 *
 */
public class LeaderBean {
//	"errorCode":0,"data":[{"name":"工程部执行董事","value":"0","id":"4062c456d884425398c5b4954329771f"},
//		{"name":"综合办公管理部门高级经理","value":"1","id":"25e4e4b27a8d4917a07077b47351b671"},
//		{"name":"工程部高级经理","value":"2","id":"602c6d70bfe34f7198d1fd60b06569b8"}],"msg":"SUCCESS
	
	public List<LeaderType> leaderType;
	
	public class LeaderType{
		public String name;
		public String value;
		public String id;
	}

}
