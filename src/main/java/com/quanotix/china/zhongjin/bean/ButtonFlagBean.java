/*
 * Workflow state for one item: instance, process and task ids plus flags and a return code, all
 * held as Strings.
 */
package com.quanotix.china.zhongjin.bean;

public class ButtonFlagBean {
	public String instId;
	public String ifApprove;// 可以进行流程处理
	public String isDefinition;
	public String distributeMark;
	public String backFlag;
	public String processFlag;
	public String nodeFlag;
	public String processId;
	public String taskId;
	public String returnCode;
}
