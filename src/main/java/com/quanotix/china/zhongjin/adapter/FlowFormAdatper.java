/*
 * Renders each String[] entry as an item_flow_form row whose name text is element 1 of the array.
 * Row views are reused through a Holder kept in each view's tag.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.FlowFormBean;
import com.quanotix.china.zhongjin.view.NewListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlowFormAdatper extends MyBaseAdapter<String[]> {

	private Context context;
	private List<String[]> list = new ArrayList<>();
	private Map<String, List<FlowFormBean.ProcMapObject>> map = new HashMap<>();
	private Map<String, List<FlowFormBean.ProcMapObject>> tmpMap = new HashMap<>();

	public FlowFormAdatper(Context context, List<String[]> list, Map<String, List<FlowFormBean.ProcMapObject>> map) {
		super(context, list);
		this.context = context;
		// getView reads this reference, the same list that was passed to the base adapter.
		this.list = list;
		this.map = map;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_flow_form, null);
			Holder holder = new Holder(convertView);
		}
		final Holder holder = (Holder) convertView.getTag();

		// Each entry needs at least two elements, or this throws ArrayIndexOutOfBoundsException;
		// element 0 is not shown.
		holder.tvName.setText(list.get(position)[1]);

		return convertView;
	}

	/**
	 * Created only when a row is inflated. It tags the view with itself, and xUtils injects the
	 * annotated views by id; only tvName is written in getView.
	 */
	class Holder {

		@ViewInject(R.id.tv_item_flow_form_name)
		private TextView tvName;
		@ViewInject(R.id.iv_item_flow_form_more)
		private ImageView ivMore;
		@ViewInject(R.id.lv_item_flow_form)
		private NewListView itemListView;


		Holder(View convertView) {
			convertView.setTag(this);
			ViewUtils.inject(this, convertView);
		}
	}


}
