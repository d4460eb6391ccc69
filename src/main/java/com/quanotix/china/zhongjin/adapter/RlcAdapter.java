/*
 * Lists the visiting companies in an agenda's detail view, one row per entry showing the company
 * name, identity and industry. Rows are recycled through the holder stored as each view's tag, and
 * the adapter keeps no other state.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.AgendaDetailBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 议程详情的来访单位
 */
public class RlcAdapter extends MyBaseAdapter<AgendaDetailBean.Rlc> {

	public RlcAdapter(Context context,List<AgendaDetailBean.Rlc> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(context,R.layout.item_rlc,null);
			new Holder(convertView);
		}
		// Recycled rows already carry the Holder tag set by its constructor, so only freshly
		// inflated views build a new one.
		Holder holder = (Holder) convertView.getTag();

		final AgendaDetailBean.Rlc item = list.get(position);

		holder.name.setText(item.companyName);
		holder.idt.setText(item.companyIdentity);
		holder.ids.setText(item.industryName);

		return convertView;
	}




	private class Holder{

		@ViewInject(R.id.tv_item_rlc_name)
		private TextView name;

		@ViewInject(R.id.tv_item_rlc_idt)
		private TextView idt;

		@ViewInject(R.id.tv_item_rlc_ids)
		private TextView ids;

		/**
		 * Tagging the view with this holder is what the cast in getView depends on.
		 */
		Holder(View view) {
			view.setTag(this);
			ViewUtils.inject(this,view);
		}
	}


}
