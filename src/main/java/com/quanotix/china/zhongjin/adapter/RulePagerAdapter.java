package com.quanotix.china.zhongjin.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quanotix.china.zhongjin.pager.RulePage;

import java.util.List;

/**
 * 规则校验弹框的分页：每页是一条规则（RulePage）的视图
 */
public class RulePagerAdapter extends PagerAdapter {

	private List<RulePage> pages;

	public RulePagerAdapter(List<RulePage> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages.get(position).rootView);
		return pages.get(position).rootView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
