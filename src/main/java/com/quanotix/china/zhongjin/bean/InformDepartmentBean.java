package com.quanotix.china.zhongjin.bean;

public class InformDepartmentBean {

	public String code, id, name;
	public String root, enableFlag;
	/**
	 * isParent holds the text true or false, not a boolean.
	 */
	public String isParent, type, entityId;
	
	/**
	 *  <select> 用于选择的树的特殊处理，否则依旧展开<br>
	 * 
	 * name--名称
 id--ID
 entityId--ID
 type--类型  0--ROOT1--机构  2--部门  3--岗位  4--人员
lv--
enableFlag--1  
root--0   父节点
isParent--true false
 
	 */
	public int lv;
}
