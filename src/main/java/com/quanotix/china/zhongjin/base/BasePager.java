/*
 * Calls the abstract initView from the constructor, so subclass field initializers have not run
 * yet when it executes. initData is left for callers to invoke.
 */
package com.quanotix.china.zhongjin.base;

import android.content.Context;
import android.view.View;

/**
 * ViewPager 页面基类：构造时即创建页面视图（rootView），数据在 initData 中加载
 */
public abstract class BasePager {

	protected Context context;

	public View rootView;

	public BasePager(Context context) {
		this.context = context;
		rootView = initView();
	}

	public abstract View initView();

	public abstract void initData();
}
