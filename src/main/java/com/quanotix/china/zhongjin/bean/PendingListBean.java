/*
 * Suspended process list. Each PendingList entry has a name, an id and slt.
 */
package com.quanotix.china.zhongjin.bean;

import java.util.List;

/**
 * 已挂起列表
 */
public class PendingListBean {

//	{"data":{"processList":[{"name":"固定辅助日期类型","id":"ab89baa7dd7b4eeb88c131113d8c99f6"},
//		{"name":"可编辑日期类型","id":"b195f310f7ad43019a0a0fe3dd1f0966"}],"value":"b195f310f7ad43019a0a0fe3dd1f0966"},"msg":"成功"}
	
	public List<PendingList> processList;
	
	public class PendingList{
		public String name;
		public String id;
		/**
		 * Absent from the sample reply, so it stays false until code sets it.
		 */
		public boolean slt;
	}
	
}
