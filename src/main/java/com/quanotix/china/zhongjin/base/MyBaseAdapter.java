/*
 * Holds the context and list for subclass adapters and supplies count, item and id. A null list
 * counts as empty, getItem reads the list directly, and item ids are just positions.
 */
package com.quanotix.china.zhongjin.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：保存 context 与数据列表，子类只需实现 getView
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	protected Context context;

	protected List<T> list;

	public MyBaseAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
