/*
 * Binds the post and user rows of a notify list into item_inform_post and reuses each row view
 * through a tagged Holder. Three values in App decide how a row looks. selectMode shows or hides
 * every check icon. App.list marks checked rows by position. A non-empty App.userList switches
 * every row to a single user-name layout instead of the post-plus-user pair.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.InformUserBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class InformPostAdapter extends MyBaseAdapter<InformUserBean> {
	private Context context;
	private List<InformUserBean> list = new ArrayList<InformUserBean>();
	/**
	 * One field shared by all binds; each getView overwrites it before use.
	 */
	private Holder holder;
	
	class Holder{
		@ViewInject(R.id.iv_item_inform_post_check)private ImageView iv_item_inform_post_check;
		@ViewInject(R.id.tv_item_inform_post_1)private TextView tv_item_inform_post_1;
		@ViewInject(R.id.tv_item_inform_post_2)private TextView tv_item_inform_post_2;
		@ViewInject(R.id.tv_item_uname)private TextView tv_item_uname;
		@ViewInject(R.id.tv_item_inform_post_order)private TextView tv_item_inform_post_order;
		Holder(View v){
			v.setTag(this);
			ViewUtils.inject(this,v);
		}
	}
	public InformPostAdapter(Context context,List<InformUserBean> list) {
		super(context, list);
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			convertView = View.inflate(context, R.layout.item_inform_post, null);
			
			// The holder is not kept here, because the constructor already stores it as the view's
			// tag.
			new Holder(convertView);
		}
		holder = (Holder) convertView.getTag();
		
		// App.selectMode switches the check icons on or off for every row.
		if (App.selectMode) {
			holder.iv_item_inform_post_check.setVisibility(View.VISIBLE);
		}else{
			holder.iv_item_inform_post_check.setVisibility(View.GONE);
		}
		// App.list stores positions as strings, so row 2 shows as checked when "2" is present,
		// whatever item sits there.
		if (App.list.contains(position+"")) {
			holder.iv_item_inform_post_check.setBackgroundResource(R.mipmap.item_review_checked);
		}else{
			holder.iv_item_inform_post_check.setBackgroundResource(R.mipmap.item_review_unchecked);
		}
		// Decided globally, so every row uses the same layout regardless of its own fields.
		if (App.userList.size() > 0) {
			holder.tv_item_inform_post_1.setVisibility(View.GONE);
			holder.tv_item_inform_post_2.setVisibility(View.GONE);
			holder.tv_item_uname.setVisibility(View.VISIBLE);
			holder.tv_item_uname.setText(list.get(position).uName);
		} else {
			holder.tv_item_inform_post_1.setVisibility(View.VISIBLE);
			holder.tv_item_inform_post_2.setVisibility(View.VISIBLE);
			holder.tv_item_uname.setVisibility(View.GONE);
			holder.tv_item_inform_post_1.setText(list.get(position).pName);
			holder.tv_item_inform_post_2.setText(list.get(position).uName);
		}	
		// Order text is written when signOrder is non-empty, and cleared otherwise.
		if(!TextUtils.isEmpty(list.get(position).signOrder)){
			holder.tv_item_inform_post_order.setText("顺序:"+list.get(position).signOrder);
			
		} else {
			// Cleared explicitly because a recycled row may still show the previous item's order.
			holder.tv_item_inform_post_order.setText("");
		}
		return convertView;
	}
}
