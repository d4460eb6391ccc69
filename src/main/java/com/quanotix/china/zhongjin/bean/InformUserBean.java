package com.quanotix.china.zhongjin.bean;

/**
 * [{ Id : 13042465e90a412380ab4d1b5f3e25e6, 人员ID uid: , 岗位父ID
			uName: , 人员名称 pName: 岗位名称
			signOrder: 人员签批顺序 }]
 *
 */
public class InformUserBean {
	/**
	 * signOrder is a string, so parse it before ordering numerically.
	 */
	public String pName, uid, uName, pid, signOrder;
	/**
	 * 加签时填写的节点名称，未填时用当前任务名
	 */
	public String nodeName;
}
