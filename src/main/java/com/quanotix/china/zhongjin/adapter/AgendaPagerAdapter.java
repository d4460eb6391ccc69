/*
 * Serves page views that were built beforehand, taken from BasePager.rootView. instantiateItem
 * adds a page's view to the container and returns that view as the key, which isViewFromObject
 * compares by identity.
 */
package com.quanotix.china.zhongjin.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quanotix.china.zhongjin.base.BasePager;

import java.util.List;

/**
 * 会议详情的议程页适配器：每一页是一个 pager（AgendaPager）的 rootView；规则页、文件页的适配器沿用它
 */
public class AgendaPagerAdapter extends PagerAdapter {

	private List<? extends BasePager> pagers;

	public AgendaPagerAdapter(List<? extends BasePager> pagers) {
		this.pagers = pagers;
	}

	@Override
	public int getCount() {
		return pagers.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same rootView is reused each time a page is re-created, so it must have no parent
		// when added. destroyItem removing it keeps that true.
		View view = pagers.get(position).rootView;
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
