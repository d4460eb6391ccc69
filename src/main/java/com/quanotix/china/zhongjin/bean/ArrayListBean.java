/*
 * Wraps a list of bare String arrays whose entries are read by index.
 */
package com.quanotix.china.zhongjin.bean;

import java.util.List;

public class ArrayListBean{
	public List<String[]> arrays;
}
