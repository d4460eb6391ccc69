package com.quanotix.china.zhongjin.bean;

/**
 * Holds only selectType; the notes below map type pairs to tabs.
 */
public class InformTypeBean {
	public String selectType;
//	未決策工作项不需要标志 ""，未决策工作项需要标志 显示审批流程await，已决策工作项不需要标志"",已决策工作项需要标志 显示审批流程read
//	waitAssignTask  	assigned   （ isDealTab 显示已处理，同process_flag为 “1” 的已决策）；
//	waitComplete  		assigned	（ isDealTab 显示待处理，同process_flag为 “2” 的未决策）
//	waitComplete    	complete	（ isSearch 查询历史的运行已经完成的所有， 同process_flag为 “3” 的已决策）
//	user_query	waitAssignTask	（ isSearch tab 查询待处理的也是未决策的）
//	user_query	waitComplete	（ isSearch tab 查询已处理的也是已决策的）
//	user_query	complete	（ isSearch tab 查询进行中的也是已决策的）
}
