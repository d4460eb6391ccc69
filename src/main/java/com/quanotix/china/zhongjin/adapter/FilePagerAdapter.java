/*
 * Adds tab titles to the inherited paging. titles[position] is read for each page, so titles needs
 * at least as many entries as pagers.
 */
package com.quanotix.china.zhongjin.adapter;

import com.quanotix.china.zhongjin.base.BasePager;

import java.util.List;

/**
 * 文件页 ViewPager 适配器：每页是 pager 的 rootView，标题供 TabPageIndicator 显示
 */
public class FilePagerAdapter extends AgendaPagerAdapter {

	private String[] titles;

	public FilePagerAdapter(List<BasePager> pagers, String[] titles) {
		super(pagers);
		this.titles = titles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
