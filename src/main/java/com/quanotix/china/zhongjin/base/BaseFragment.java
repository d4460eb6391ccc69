/*
 * Splits fragment setup into initView and initData. context is taken from the host activity in
 * onCreate, and onCreateView returns the view the subclass builds. initData runs in
 * onActivityCreated, after that view exists.
 */
package com.quanotix.china.zhongjin.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类：context 在 initView 之前设好，视图建好后再调 initData
 */
public abstract class BaseFragment extends Fragment {

	protected Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	public abstract View initView(LayoutInflater inflater);

	public abstract void initData();
}
