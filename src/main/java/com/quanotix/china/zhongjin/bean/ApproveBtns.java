package com.quanotix.china.zhongjin.bean;

import java.util.List;

/**
 * 审批按钮集合
 */
public class ApproveBtns {

	// 按钮集合
	public List<String> stringList;
//	按钮代号：  	1： 同意   2： 不同意   3： 通知    4： 传阅    5： 回退    6： 保存    7： 重复赋值    8： 上一个工作项     9： 特殊赋值   10： 办结请求    11： 请求代办
    
}
