/*
 * Binds meeting rows into the item_toapprove layout, showing name, time and type, and reuses each
 * row view through a Holder that tags itself onto the view. Nothing else is set per row. The check
 * icon is bound into the holder but getView never changes it, so it keeps whatever the layout
 * gives it.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.MeetingBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MeetingAdapter extends MyBaseAdapter<MeetingBean.Rows> {
	/**
	 * Shared across binds and reassigned on every getView call.
	 */
	private Holder holder;

	private class Holder {
		@ViewInject(R.id.iv_item_review_check)private ImageView iv_item_review_check;
		@ViewInject(R.id.tv_item_review_title)private TextView tv_item_review_title;
		@ViewInject(R.id.tv_item_review_name_content)private TextView tv_item_review_name_content;
		@ViewInject(R.id.tv_item_review_type_content)private TextView tv_item_review_type_content;
		Holder(View v) {
			v.setTag(this);
			ViewUtils.inject(this, v);
		}
	}

	public MeetingAdapter(Context context, List<MeetingBean.Rows> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			convertView = View.inflate(context, R.layout.item_toapprove, null);
			// Not stored here, because the constructor saves the holder as the view's tag and
			// getTag recovers it below.
			new Holder(convertView);
		}
		holder = (Holder) convertView.getTag();
		holder.tv_item_review_title.setText(list.get(position).meetingName);
		// The time goes into the view named for a name, as the layout's fields stand.
		holder.tv_item_review_name_content.setText(list.get(position).meetingTime);
		holder.tv_item_review_type_content.setText(list.get(position).meetingType);
		return convertView;
	}

}
