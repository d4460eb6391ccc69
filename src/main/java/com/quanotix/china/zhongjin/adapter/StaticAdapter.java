/*
 * Fills a filter popup's list with one text row per entry, showing the entry's name. The holder
 * field declared at the bottom only refers to the holder of the last row bound and is reassigned
 * on every call.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.StaticBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 筛选弹出的适配器
 */
public class StaticAdapter extends MyBaseAdapter<StaticBean> {


	public StaticAdapter(Context context, List<StaticBean> list) {
		super(context, list);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_pop_cn, null);
			new Holder(convertView);
		}
		
		// The cast works because Holder's constructor stored itself as the tag when the view was
		// inflated.
		holder = (Holder) convertView.getTag();
		holder.tv_item_pop_cn.setText(list.get(position).name);
				
		return convertView;
	}
	
	
	class Holder {
		@ViewInject(R.id.tv_item_pop_cn)
		private TextView tv_item_pop_cn;
		
		/**
		 * Tagging the view with this holder is what lets getView reuse it for a recycled row.
		 */
		Holder(View v){
			v.setTag(this);
			ViewUtils.inject(this,v);
		}
	}
	
	private Holder holder;
}
