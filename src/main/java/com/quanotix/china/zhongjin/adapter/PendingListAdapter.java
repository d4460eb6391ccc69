/*
 * Shows the cars available for dispatch: each row has the car's name and a checked or unchecked
 * image chosen from the item's slt flag. The adapter only reads slt when a row is bound, so a
 * change to the flag appears only once that row is redrawn.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.PendingListBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 车辆调配的车辆列表,批量调配车辆的列表
 */
public class PendingListAdapter extends MyBaseAdapter<PendingListBean.PendingList>{
	
	/**
	 * Holds the holder of the most recently bound row and is reassigned on every getView call.
	 */
	private Holder holder;
	
	public PendingListAdapter(Context context, List<PendingListBean.PendingList> list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			convertView = View.inflate(context,R.layout.item_pending_list, null);
			new Holder(convertView);
		}
		
		holder = (Holder) convertView.getTag();
		holder.tv_item_pending_list.setText(list.get(position).name);
		
		// When slt is true the row shows car_ck, otherwise car_uck. Because the image is set in
		// both branches, a recycled row never keeps the previous item's image.
		if(list.get(position).slt){
			holder.iv_item_pending_list.setBackgroundResource(R.mipmap.car_ck);
		}else{
			holder.iv_item_pending_list.setBackgroundResource(R.mipmap.car_uck);
		}
		
		return convertView;
	}
	
	private class Holder{
		
		@ViewInject(R.id.tv_item_pending_list)
		private TextView tv_item_pending_list;
		@ViewInject(R.id.iv_item_pending_list)
		private ImageView iv_item_pending_list;
		
		/**
		 * The tag set here is what the cast in getView reads back.
		 */
		Holder(View v){
			v.setTag(this);
			ViewUtils.inject(this, v);
		}
	}

}
