/*
 * Lists meeting-room reservations, and the type and flag given at construction decide which
 * columns show and where a revoke goes. Type 0 shows at most five rows and a revoke broadcasts
 * "booked_detail". Type 1 hides the room name and number views and a revoke broadcasts
 * "booked_list". A revoke button appears only on "正常" rows that the current user created, or on
 * any such row when SqlUtil reports a meeting-room admin. A confirmed revoke stores the item's id
 * and current in App.bookId and App.current, then broadcasts, leaving the actual revoke to the
 * receiver.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.MeetingRoomAptBean;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.quanotix.china.zhongjin.util.SqlUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MeetingRoomDetailAdapter extends MyBaseAdapter<MeetingRoomAptBean.MeetingRoomAptItem> {
	
	private class ViewHolder {
		@ViewInject(R.id.tv_item_meeting_room_apt_date) private TextView date;
		@ViewInject(R.id.tv_item_meeting_room_apt_status) private TextView status;
		@ViewInject(R.id.tv_item_meeting_room_apt_times) private TextView times;
		@ViewInject(R.id.btn_item_meeting_room_apt_revoke) private Button revoke;
		@ViewInject(R.id.tv_item_meeting_room_apt_phone) private TextView phone;
		@ViewInject(R.id.tv_item_meeting_room_apt_user)private TextView user;
		@ViewInject(R.id.view_item_meeting_room_apt_divider) private View vDivider;
		@ViewInject(R.id.tv_item_meeting_room_name) private TextView tvRoomName;
		@ViewInject(R.id.tv_item_meeting_room_no) private TextView tvRoomNo;
		
		ViewHolder(View v) {
			v.setTag(this);
			ViewUtils.inject(this, v);
		}
	}

	private List<MeetingRoomAptBean.MeetingRoomAptItem> list;
	private Context context;
	private String userName;
	/**
	 * Only 0 and 1 are acted on; any other value neither caps the row count nor sends a revoke
	 * broadcast.
	 */
	private int type;
	/**
	 * "-1" makes the times view show the room name; any other value, including null, shows the
	 * booking user's name.
	 */
	private String flag;
	private SqlUtil sqlUtil;
	private LocalBroadcastManager localBroadcastManager;

	public MeetingRoomDetailAdapter(Context context, List<MeetingRoomAptBean.MeetingRoomAptItem> list, int type, String flag) {
		super(context, list);
		this.context = context;
		this.list = list;
		this.type = type;
		this.flag = flag;
		// The user's id (pref "userId") is compared with each item's createUserId to decide who may revoke.
		userName = SharedPreferencesUtil.getStringData(context,"userId", "");
		sqlUtil = new SqlUtil(context);
	}

	/**
	 * Here type stays 0, so getCount caps at five rows, while flag stays null.
	 */
	public MeetingRoomDetailAdapter(Context context, List<MeetingRoomAptBean.MeetingRoomAptItem> list) {
		super(context, list);
		this.context = context;
		this.list = list;
		userName = SharedPreferencesUtil.getStringData(context,"userId", "");
		sqlUtil = new SqlUtil(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_meeting_room_apt, null);
			holder = new ViewHolder(convertView);
		}
		holder = (ViewHolder) convertView.getTag();
		
		// Uses getCount, so with type 0 and eight items the divider is hidden on row 4, the last
		// one shown.
		if (position == getCount() - 1) {
			holder.vDivider.setVisibility(View.GONE);
		}else{
			holder.vDivider.setVisibility(View.VISIBLE);
		}
		
		final MeetingRoomAptBean.MeetingRoomAptItem item = list.get(position);
		holder.date.setText(item.bookedDate + "  " + item.bookedInterval);
		holder.status.setText(item.reservationStatus);
		if(type == 1){
			holder.tvRoomName.setVisibility(View.GONE);
			holder.tvRoomNo.setVisibility(View.GONE);
		}
		
		// The literal comes first, so a null flag from the two-argument constructor falls through
		// to the user-name branch.
		if("-1".equals(flag)){
			holder.times.setText(item.roomName);
		}else{
			holder.times.setText(item.userName);
		}
		
		// userName actually holds the stored userId, so it is compared with the creator's id.
		if(userName.equals(item.createUserId) || sqlUtil.isMeetingRoomAdmin()){
			// Only "正常" (normal) reservations can be revoked; other statuses hide the button.
			if(item.reservationStatus.equals("正常")){
				holder.revoke.setVisibility(View.VISIBLE);
				holder.revoke.setBackgroundResource(R.drawable.bg_btn_yellow);
				holder.revoke.setClickable(true);
				holder.revoke.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(context).setTitle("提示")
								.setMessage("是否撤销")
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
																int which) {
											}
										}).setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
																int which) {
												// Stored in App before the broadcast, because the
												// intent itself carries no data.
												App.bookId = item.id;
												App.current = item.current;
												revoke();
											}
										}).show();
					}
				});
			}else{
				holder.revoke.setVisibility(View.GONE);
				holder.revoke.setClickable(false);
			}
		}else{
			holder.revoke.setVisibility(View.GONE);
		}

		// "异常" rows use statusError, and every other status uses statusNormal.
		if(item.reservationStatus.equals("异常")){
			holder.status.setTextColor(context.getResources().getColor(R.color.statusError));
		}else{
			holder.status.setTextColor(context.getResources().getColor(R.color.statusNormal));
		}

		return convertView;
	}

	private void revoke(){
		// Looked up on each revoke; the instance comes from the context's LocalBroadcastManager.
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		if(type == 0){
			localBroadcastManager.sendBroadcast(new Intent("booked_detail"));
		}else if(type == 1){
			localBroadcastManager.sendBroadcast(new Intent("booked_list"));
		}
	}

	@Override
	public int getCount() {
		int count = list.size();
		if(type==0){
			if(list.size()>5){
				count = 5;
			}
		}
		return count;
	}

}
