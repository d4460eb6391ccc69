/*
 * Shows each ProcMapObject as a row in the item_flow_form layout, labelled with its name and, when
 * subName is not empty, subName in parentheses after it.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.FlowFormBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class FlowFormItemAdapter extends MyBaseAdapter<FlowFormBean.ProcMapObject> {

	/**
	 * Scratch label, rewritten on every getView call.
	 */
	private String displayName;
	public FlowFormItemAdapter(Context context, List<FlowFormBean.ProcMapObject> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView==null){
			convertView = View.inflate(context,R.layout.item_flow_form,null);
			Holder holder = new Holder(convertView);
		}
		Holder holder = (Holder) convertView.getTag();

		// Example: name "A" with subName "B" gives "A(B)"; a null or empty subName gives just "A".
		if (TextUtils.isEmpty(list.get(position).subName)) {
			displayName = list.get(position).name;
		}else {
			displayName = list.get(position).name+"("+list.get(position).subName+")";
		}
		holder.tvName.setText(displayName);

		return convertView;
	}

	/**
	 * Built only for newly inflated rows; it stores itself in the view's tag so recycled rows can
	 * reuse it.
	 */
	class Holder{

		@ViewInject(R.id.tv_item_flow_form_name)
		private TextView tvName;

		Holder(View view){
			view.setTag(this);
			ViewUtils.inject(this,view);
		}
	}
}
