/*
 * Shows local files in four LocalFilePager tabs (recent downloads, documents, pictures, other
 * files) under a TabPageIndicator. Only the first tab loads in initData; each other tab loads when
 * it is selected, and App.pagerPosition records the current one. Switching tabs leaves
 * multi-select mode, and every pager is released on destroy.
 */
package com.quanotix.china.zhongjin.fragment;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.FilePagerAdapter;
import com.quanotix.china.zhongjin.base.BaseFragment;
import com.quanotix.china.zhongjin.base.BasePager;
import com.quanotix.china.zhongjin.pager.LocalFilePager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地文件fragment
 *
 */
public class LocalFileFragment extends BaseFragment {

	@ViewInject(R.id.vp_file_pager)
	private ViewPager viewPager;
	
	@ViewInject(R.id.ind_file_pager)
	private TabPageIndicator indicator;
	//viewpager数据源
	private List<BasePager> pagers = new ArrayList<BasePager>();
	//tabpageindicator标题
	private static final String[] TITLE = { "最近下载", "文档", "图片", "其他文件" };
	
	@Override
	public View initView(LayoutInflater inflater) {
		LogUtils.e("initView");
		View v = inflater.inflate(R.layout.frag_file_pager, null);
		ViewUtils.inject(this, v);
		// Each pager's index 0 to 3 lines up with the TITLE entry at the same position.
		pagers.add(new LocalFilePager(context,0));
		pagers.add(new LocalFilePager(context,1));
		pagers.add(new LocalFilePager(context,2));
		pagers.add(new LocalFilePager(context,3));
		viewPager.setAdapter(new FilePagerAdapter(pagers, TITLE));
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(onPageChangeListener);
		return v;
	}
	//页面切换监听，切换时初始化对应pager
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			LogUtils.e("onPageSelected");
			App.pagerPosition = position;
			// Multi-select is turned off and the selection cleared on each switch, so a new tab
			// never opens with ids chosen in another.
			App.multiSelect = false;
			App.list.clear();
			(pagers.get(position)).initData();
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		
		@Override
		public void onPageScrollStateChanged(int state) {}
	};

	@Override
	public void initData() {
		// No page-selected event fires for the default tab, so it is loaded here.
		App.pagerPosition = 0;
		(pagers.get(0)).initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cast holds because initView adds only LocalFilePager instances.
		for (BasePager pager : pagers) {
			((LocalFilePager) pager).release();
		}
	}
}
