/*
 * Feeds a four-column grid of meeting-room cells. getCount pads the caller's list with blank rooms
 * until its size is a multiple of four. getView then picks each cell's edge or corner background
 * from its position and that padded size, and shows the room number with an idle or in-use icon.
 * The padding is appended to the same list object given to the constructor, so the caller's list
 * grows too, and the size checks in getView assume the padded length.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.MeetingRoomListBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议室预约的会议室格子
 */
public class MeetingRoomGridAdapter extends MyBaseAdapter<MeetingRoomListBean.MeetingRoomItem> {

	private List<MeetingRoomListBean.MeetingRoomItem> list = new ArrayList<MeetingRoomListBean.MeetingRoomItem>();	
	private Context context;
	private ViewHolder holder;

	public MeetingRoomGridAdapter(Context context, List<MeetingRoomListBean.MeetingRoomItem> list) {
		super(context, list);
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {

		// r is how many cells the last row already holds. For 6 rooms r is 2, so two blank items
		// are appended and the count becomes 8. When r is 0 nothing is added, so once the list is
		// padded, further calls leave it unchanged.
		int r = list.size() % 4;
		//添加空格子，补齐为4的倍数
		if(r != 0){
			for (int i = 0; i < 4 - r; i++) {
				// A blank item has an empty roomNo, which getView treats as the marker for an
				// empty cell.
				MeetingRoomListBean.MeetingRoomItem item =  new MeetingRoomListBean().new MeetingRoomItem();
				item.roomNo = "";
				list.add(item);
			}
		}
		return list.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_meeting_room, null);
			holder = new ViewHolder(convertView);
		}
		
		// A padded size of 4 gives a quotient of 1, meaning a single row, so only left, right and
		// middle backgrounds are used. Otherwise the first and last rows get corner pieces; with 8
		// cells, positions 0, 3, 4 and 7 get top-left, top-right, bottom-left and bottom-right.
		if (list.size() / 4 == 1) {
			
			if (position == 0) {
				setBackGroundDrawable(convertView, R.drawable.bg_item_meeting_list_left);
			} else if (position == 3) {
				setBackGroundDrawable(convertView, R.drawable.bg_item_meeting_list_right);
			} else {
				setBackGroundDrawable(convertView, R.drawable.bg_item_meeting_list_normal);
			}
		} else {
			if (position == 0) {
				setBackGroundDrawable(convertView, R.drawable.bg_item_meeting_list_top_left);
			} else if (position == 3) {
				setBackGroundDrawable(convertView, R.drawable.bg_item_meeting_list_top_right);
			} else if (position == list.size() - 4) {//倒数第四个
				setBackGroundDrawable(convertView, R.drawable.bg_item_meeting_list_bottom_left);
			} else if (position == list.size() - 1) {//最后一个
				setBackGroundDrawable(convertView, R.drawable.bg_item_meeting_list_bottom_right);
			} else {
				setBackGroundDrawable(convertView, R.drawable.bg_item_meeting_list_normal);
			}
		}
		
		
		// Reading the tag lets a recycled convertView reuse the holder that was created when it
		// was first inflated.
		holder = (ViewHolder) convertView.getTag();
		holder.tv_item_meeting_room_num.setText(list.get(position).roomNo);

		// Padding cells make the icon INVISIBLE rather than GONE, so it keeps its space and the
		// grid stays aligned.
		if(TextUtils.isEmpty(list.get(position).roomNo)){
			holder.iv_item_meeting_room_ic.setVisibility(View.INVISIBLE);
			holder.tv_item_meeting_room_num.setText("");
		}else{
			holder.iv_item_meeting_room_ic.setVisibility(View.VISIBLE);
			// Any status other than the exact idle text shows the in-use icon. A real room's
			// roomStatusStr must be non-null, because equals is called on it.
			if(list.get(position).roomStatusStr.equals("空闲")){
				holder.iv_item_meeting_room_ic.setBackgroundResource(R.mipmap.ic_meeting_room_unusing);
			}else{
				holder.iv_item_meeting_room_ic.setBackgroundResource(R.mipmap.ic_meeting_room_using);
			}
		}
		
		return convertView;
	}


	private class ViewHolder{
		@ViewInject(R.id.tv_item_meeting_room_num)
		private TextView tv_item_meeting_room_num;
		@ViewInject(R.id.iv_item_meeting_room_ic)
		private ImageView iv_item_meeting_room_ic;

		ViewHolder(View view){
			view.setTag(this);
			ViewUtils.inject(this, view);
		}
	}


	/**
	 * Looks up the drawable from the resource id and applies it through the view's older
	 * background setter.
	 */
	private void setBackGroundDrawable(View v, int i){
		v.setBackgroundDrawable(context.getResources().getDrawable(i));
	}

}
