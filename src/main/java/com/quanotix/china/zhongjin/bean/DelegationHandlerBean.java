/*
 * Delegation entries arrive as a list of bare String arrays, read by index.
 */
package com.quanotix.china.zhongjin.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 处理项委托代理
 */
public class DelegationHandlerBean implements Serializable{
	public List<String[]> list;
}
