package com.quanotix.china.zhongjin.bean;

/**
 * A code split into ds, zh and dy parts, plus msg and result for feedback.
 */
public class CodeBean {

	public String code; // 编码
	public String ds; // 大数 如 001
	public String zh; // 账号 如 15100000
	public String dy; // 单元 如 02

	public String msg; // 提示信息
	public String result; // null表示成功， 否则返回错误信息，包含管家APP版本
}
