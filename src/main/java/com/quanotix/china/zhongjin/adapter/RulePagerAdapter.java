/*
 * Narrows AgendaPagerAdapter to RulePage lists. All paging behaviour is inherited unchanged.
 */
package com.quanotix.china.zhongjin.adapter;

import com.quanotix.china.zhongjin.pager.RulePage;

import java.util.List;

/**
 * 规则校验弹框的分页：每页是一条规则（RulePage）的视图
 */
public class RulePagerAdapter extends AgendaPagerAdapter {

	public RulePagerAdapter(List<RulePage> pages) {
		super(pages);
	}
}
