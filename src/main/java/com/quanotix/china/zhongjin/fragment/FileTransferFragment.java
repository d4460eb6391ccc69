/*
 * Hosts the download and upload transfer lists as two FileTransferPager tabs under a
 * TabPageIndicator. initData resets interrupted transfer states in the database and loads the
 * first tab; other tabs load only when they are selected, and App.transferPager records which tab
 * is showing. Each pager is released when the fragment is destroyed.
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
import com.quanotix.china.zhongjin.bean.FileTransferBean;
import com.quanotix.china.zhongjin.pager.FileTransferPager;
import com.quanotix.china.zhongjin.util.SqlUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件传输fragment
 *
 */
public class FileTransferFragment extends BaseFragment {

	@ViewInject(R.id.vp_file_pager)
	private ViewPager viewPager;
	
	@ViewInject(R.id.ind_file_pager)
	private TabPageIndicator indicator;
	//viewpager数据源
	private List<BasePager> pagers = new ArrayList<BasePager>();
	//tabpageindicator标题
	private static final String[] TITLE = { "下载列表","上传列表" };
	
	private SqlUtil sqlUtil;
	
	private List<FileTransferBean> list = new ArrayList<FileTransferBean>();
	
	@Override
	public View initView(LayoutInflater inflater) {
		LogUtils.e("initView");
		View v = inflater.inflate(R.layout.frag_file_pager, null);
		ViewUtils.inject(this, v);
		// "0" builds the download pager and "1" the upload pager, in the same order as TITLE.
		pagers.add(new FileTransferPager(context,"0"));
		pagers.add(new FileTransferPager(context,"1"));
		viewPager.setAdapter(new FilePagerAdapter(pagers, TITLE));
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(onPageChangeListener);
		return v;
	}
	//页面切换监听，切换时初始化对应pager
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			LogUtils.e("onPageSelected:"+position);
			App.transferPager = position;
			// The shared selection is cleared on each switch, so ids chosen in one tab are not
			// carried into the other.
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
		//数据库中下载状态初始化
		if(App.downloadList.size() == 0){
			App.initDB();
			App.writableDatabase.execSQL("update file_transfer set _state = '0' where _state = '4' or _state = '3'");
		}
		//数据库中上传状态初始化
		if(!App.isUploading){
			App.initDB();
			App.writableDatabase.execSQL("update file_transfer_history set _state = '0' where _state = '1' or _state = '2'");
		}
		// The first tab shows by default, so it is loaded here; no page-selected event fires for
		// it.
		App.transferPager = 0;
		(pagers.get(0)).initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cast holds because initView adds only FileTransferPager instances.
		for (BasePager pager : pagers) {
			((FileTransferPager) pager).release();
		}
	}
}
