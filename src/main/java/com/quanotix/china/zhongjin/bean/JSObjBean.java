/*
 * Workflow context: execution, activity, task, process and instance ids, action and selection
 * names, and positions listed by name and id.
 */
package com.quanotix.china.zhongjin.bean;

import java.io.Serializable;
import java.util.List;

public class JSObjBean implements Serializable{
	
	public String executionId;
	public String actId, taskName, selectType, actionName, taskId;
	public String processId;
	public String instId, id, processKey;
	public List<PositionList> positionList;
	
	public class PositionList implements Serializable{
		
		public String name;
		public String id;
		
	}
	
}
