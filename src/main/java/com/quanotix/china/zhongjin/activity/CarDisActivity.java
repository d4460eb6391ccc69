/*
 * Empty screen: both setup hooks do nothing, so no layout is ever set.
 */
package com.quanotix.china.zhongjin.activity;

import com.quanotix.china.zhongjin.base.BaseActivity;

/**
 * 用车调度界面
 * 
 *
 */

public class CarDisActivity extends BaseActivity{

	@Override
	public void initView() {
	}
	
	@Override
	public void initData() {
	}

}
