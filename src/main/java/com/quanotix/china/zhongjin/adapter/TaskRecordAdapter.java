/*
 * Shows process-monitoring records, where each item is a String array read by fixed index: element
 * 2 as the numbered title, element 4 as the approver and element 5 as the status. Every array must
 * therefore have at least six elements, or binding that row throws.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 流程监控数据适配器
 */
public class TaskRecordAdapter extends MyBaseAdapter<String[]> {
	
	/**
	 * Holds the holder of the last row bound and is reassigned on every getView call.
	 */
	private Holder holder;

	public TaskRecordAdapter(Context context, List<String[]> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_task_record, null);
			new Holder(convertView);
		}
		
		holder = (Holder) convertView.getTag();
		// Numbering starts from 1, so position 0 shows "1", two spaces, then element 2 of the
		// first array.
		holder.tv_item_task_list_title.setText((position + 1) + "  " + list.get(position)[2]);
		holder.tv_item_task_approver.setText(list.get(position)[4]);
		holder.tv_item_task_list_status.setText(list.get(position)[5]);
		
		return convertView;
	}
	
	
	private class Holder{
		@ViewInject(R.id.tv_item_task_list_title)
		private TextView tv_item_task_list_title;
		@ViewInject(R.id.tv_item_task_approver)
		private TextView tv_item_task_approver;
		@ViewInject(R.id.tv_item_task_list_status)
		private TextView tv_item_task_list_status;
		
		/**
		 * Storing the holder as the tag lets getView retrieve it from a recycled row.
		 */
		Holder(View v){
			v.setTag(this);
			ViewUtils.inject(this, v);
		}
	}

}
