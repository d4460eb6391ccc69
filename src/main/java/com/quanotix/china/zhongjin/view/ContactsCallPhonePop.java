/*
 * Shows a two-button popup that, when either button is tapped, closes itself and reports the
 * choice to the rest of the app by local broadcast. The caller creates it, calls initPop and shows
 * the returned window. Its dismiss listener passes 1f for the activity to
 * Utils.setBackGroiundAlpha.
 */
package com.quanotix.china.zhongjin.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.util.Utils;

/**
 * As in BookMeetingRoomPop, the window actually shown is the one built in initPop, not this
 * instance.
 */
public class ContactsCallPhonePop extends PopupWindow implements View.OnClickListener{

	private Context context;
	private View view;
	private PopupWindow popupWindow;
	private Button btnCallPhone;
	private Button btnSendMessage;
	private LocalBroadcastManager localBroadcastManager;
	private String phone;
	private Activity activity;

	OnDismissListener onDismissListener = new OnDismissListener() {

		@Override
		public void onDismiss() {
			Utils.setBackGroiundAlpha(1f,activity);
		}
	};

	public ContactsCallPhonePop(Context context, Activity activity, String phone) {
		this.context = context;
		this.activity = activity;
		this.phone = phone;
		initView();
	}

	private void initView() {
		view = View.inflate(context, R.layout.pop_phone_message, null);
		btnCallPhone = (Button) view.findViewById(R.id.btn_pop_phone_message_call);
		btnSendMessage = (Button) view.findViewById(R.id.btn_pop_phone_message_send);

		btnCallPhone.setOnClickListener(this);
		btnSendMessage.setOnClickListener(this);
	}

	public PopupWindow initPop() {
		popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(onDismissListener);
		return popupWindow;
	}

	/**
	 * Dismisses first, so initPop must already have run, then sends an Intent whose action is the
	 * given type, "call" or "send". The intent has no extras, so receivers registered for those
	 * actions get only the action.
	 */
	private void sendBroadCast(String type) {
		popupWindow.dismiss();
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		Intent intent = new Intent(type);
		localBroadcastManager.sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pop_phone_message_call:
			sendBroadCast("call");
			break;
		case R.id.btn_pop_phone_message_send:
			sendBroadCast("send");
			break;
		}
	}
}
