/*
 * Form data for a workflow. procMap groups entry lists under sub-table names, flowMap holds field
 * values as text, and classifyList holds bare String arrays.
 */
package com.quanotix.china.zhongjin.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class FlowFormBean implements Serializable {
	/**
	 * Keyed by sub-table name. In the sample each entry has only id and name, so entityType, key
	 * and subName stay null.
	 */
	public Map<String, List<ProcMapObject>> procMap;
	/**
	 * Values are always strings, even flags and numbers, e.g. "false" or "2".
	 */
	public Map<String, String> flowMap;
	public List<String[]> classifyList;
	

	public class ProcMapObject implements Serializable {
		public String name;
		public String id;
		public String entityType;
		public String key;
		public String subName;
		
//		"字表名称3": {"id": "1F5F12111-DFFF7", "name": "adbv"},

	}
	
	
//{"data":{"procMap":{"字表名称1":[{"id":"1","name":"第一个json"},{"id":"11","name":"第11个json"}],"字表名称2":[{"id":"12","name":"第12个json"},{"id":"13","name":"第13个json"}],"字表名称3":[{"id":"124512111-DFFF7","name":"adbavfgv"},{"id":"1F5F12111-DFFF7","name":"adbv"}]},"flowMap":{"str2":"false","str1":"false","num1":"2"},"classifyList":[]},"msg":"成功"}
	
}
