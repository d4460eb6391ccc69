/*
 * Lists the departments or users who can be notified, each with a name and a checkbox image.
 * Whether a row shows as ticked depends on whether its id is present in the app-wide App.list, so
 * the selection is held there rather than on the items, and this adapter only reads it.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.PostUserBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知部门
 */
public class PopInformDepartmentAdapter extends MyBaseAdapter<PostUserBean.PostUser> {

	/**
	 * These fields hide the same-named ones that the other adapters inherit from MyBaseAdapter.
	 * The constructor sets them to the same arguments it passes to super.
	 */
	private Context context;
	private List<PostUserBean.PostUser> list = new ArrayList<PostUserBean.PostUser>();
	private Holder holder;

	public PopInformDepartmentAdapter(Context context,List<PostUserBean.PostUser> list) {
		super(context, list);
		this.context = context;
		this.list = list;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(context,R.layout.item_pop_inform_dp, null);
			new Holder(convertView);
		}
		holder = (Holder) convertView.getTag();
		// A row is ticked when App.list holds an element that equals its id, so the id must have
		// the same type as the entries stored there.
		if(App.list.contains(list.get(position).id)){
			holder.iv_item_pop_inform_dp_check.setBackgroundResource(R.mipmap.item_review_checked);
		}else{
			holder.iv_item_pop_inform_dp_check.setBackgroundResource(R.mipmap.item_review_unchecked);
		}

		holder.tv_item_pop_inform_dp_name.setText(list.get(position).name);
		
		return convertView;
	}
	
	
	private class Holder{
		@ViewInject(R.id.tv_item_pop_inform_dp_name)
		private TextView tv_item_pop_inform_dp_name;
		@ViewInject(R.id.iv_item_pop_inform_dp_check)
		private ImageView iv_item_pop_inform_dp_check;
		
		/**
		 * Tagging the view with this holder is what makes the cast in getView work for recycled
		 * rows.
		 */
		Holder(View v){
			v.setTag(this);
			ViewUtils.inject(this, v);
		}
	}

}
