/*
 * Shows a list of time strings in a popup and reports the tapped one through a local broadcast.
 * The constructor inflates the layout and wires the adapter and click handler, and initPop then
 * wraps that same layout in a separate focusable PopupWindow. initPop must be called before any
 * item is tapped, because the click handler dismisses the window it creates.
 */
package com.quanotix.china.zhongjin.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.TimeListAdapter;

import java.util.ArrayList;
import java.util.List;

public class TimeListPop extends PopupWindow {

	private TimeListAdapter adapter;
	private Context context;
	private ListView mListView;
	private List<String> list = new ArrayList<String>();
	private View view;
	private PopupWindow popupWindow;
	private LocalBroadcastManager broadcastManager;
	private int type;

	private TextView tvTitle;

	/**
	 * Each tap sends a local broadcast with action "time_selected", carrying the tapped string as
	 * "timeStr" and the constructor's type, so a receiver can tell a start choice from an end
	 * choice; position indexes the same list the adapter was built from.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			broadcastManager = LocalBroadcastManager.getInstance(context);
			Intent intent = new Intent("time_selected");
			intent.putExtra("timeStr", list.get(position));
			intent.putExtra("type", type);
			broadcastManager.sendBroadcast(intent);
			popupWindow.dismiss();
		}
	};

	public TimeListPop(Context context, List<String> list, int type) {
		this.context = context;
		this.list = list;
		this.type = type;

		initView();
	}

	private void initView() {
		view = View.inflate(context, R.layout.pop_time, null);
		mListView = (ListView) view.findViewById(R.id.lv_pop_time);
		tvTitle = (TextView)view.findViewById(R.id.tv_pop_time);
		// Type 0 gets the start-time title; any other value, not only 1, gets the end-time title.
		if (type == 0) {
			tvTitle.setText("请选择开始时间");
		} else {
			tvTitle.setText("请选择结束时间");
		}

		adapter = new TimeListAdapter(context, list);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(onItemClickListener);
	}

	public PopupWindow initPop() {
		popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// Colour 0 is fully transparent, so only the inflated layout shows.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		return popupWindow;
	}

}
