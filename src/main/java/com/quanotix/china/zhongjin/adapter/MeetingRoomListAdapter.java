/*
 * Shows one bookable meeting room per row with its status text, capacity and name, shortening long
 * text before display. A tap on the row's book button becomes a local broadcast carrying the room
 * id and row position, and the booking itself is left to whatever receiver listens for that
 * action.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.MeetingRoomListBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 会议室预约的会议室列表
 */
public class MeetingRoomListAdapter extends MyBaseAdapter<MeetingRoomListBean.MeetingRoomItem> {

	public MeetingRoomListAdapter(Context context, List<MeetingRoomListBean.MeetingRoomItem> list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_meeting_room_list, null);
			new Holder(convertView);
		}
		
		Holder holder = (Holder) convertView.getTag();
		final MeetingRoomListBean.MeetingRoomItem item = list.get(position);
		
		//设置状态
		if (item.roomStatusStr.length() > 39) {
			String s = item.roomStatusStr.substring(0, 38) + "...";
			holder.tvStatus.setText(s);
		} else {
			holder.tvStatus.setText(item.roomStatusStr);
		}
		
		//人数
		holder.tvPcount.setText(item.personCount + "人");
		//名称
		if (item.name != null && item.name.length() > 10) {
			holder.tvName.setText(item.name.substring(0, 8) + "...");
		} else {
			holder.tvName.setText(item.name);
		}
		// A new listener is attached on every bind, so a recycled row always sends the id and
		// position of the item it currently shows.
		holder.btnBook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
				LogUtils.e("sendBroadcast");
				// The action string and the "id" and "position" extra keys must match what the
				// receiving side registers for and reads.
				Intent intent = new Intent("book_meeting_room");
				intent.putExtra("id", item.id);
				intent.putExtra("position", position);
				broadcastManager.sendBroadcast(intent);
			}
		});
		
		return convertView;
	}

	
	/**
	 * Caches the row's views, each found by the id in its annotation when ViewUtils.inject runs.
	 */
	class Holder {
		
		@ViewInject(R.id.iv_item_meeting_room_list_status)
		private ImageView ivStatus;
		
		@ViewInject(R.id.iv_item_meeting_room_list_audio)
		private ImageView ivAudio;
		
		@ViewInject(R.id.iv_item_meeting_room_video)
		private ImageView ivVideo;
		
		@ViewInject(R.id.tv_item_meeting_room_list_name)
		private TextView tvName;
		
		@ViewInject(R.id.tv_item_meeting_room_list_address)
		private TextView tvAddress;
		
		@ViewInject(R.id.tv_item_meeting_room_list_status)
		private TextView tvStatus;
		
		@ViewInject(R.id.tv_item_meeting_room_list_remark)
		private TextView tvRemark;
		
		@ViewInject(R.id.tv_item_meeting_room_list_pcount)
		private TextView tvPcount;
		
		@ViewInject(R.id.btn_item_meeting_room_list_book)
		private Button btnBook;
		
		/**
		 * Storing itself as the tag is what lets getView fetch the holder back from a recycled
		 * row.
		 */
		Holder(View view){
			view.setTag(this);
			ViewUtils.inject(this, view);
		}
	}
}
