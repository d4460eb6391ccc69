package com.quanotix.china.zhongjin.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quanotix.china.zhongjin.base.BasePager;

import java.util.List;

/**
 * 文件页 ViewPager 适配器：每页是 pager 的 rootView，标题供 TabPageIndicator 显示
 */
public class FilePagerAdapter extends PagerAdapter {

	private List<BasePager> pagers;

	private String[] titles;

	public FilePagerAdapter(List<BasePager> pagers, String[] titles) {
		this.pagers = pagers;
		this.titles = titles;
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
		View view = pagers.get(position).rootView;
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
