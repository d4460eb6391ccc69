/*
 * Shows a popup form for booking one meeting room, checks the chosen date and times, and posts the
 * booking to the server. The constructor inflates the layout, wires the controls to onClick and
 * fills in today's date and the current time. The caller must then call initPop and show the
 * returned window. Submit runs validateForm, which disables the button and calls submit. The reply
 * either dismisses the popup and sends a local booked_meeting_room broadcast, or re-enables the
 * button so the user can retry.
 */
package com.quanotix.china.zhongjin.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.bean.ResultBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.Url;
import com.quanotix.china.zhongjin.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Extends PopupWindow but is not itself shown: initPop wraps the inflated view in a separate
 * PopupWindow, and that instance is the one shown and dismissed.
 */
public class BookMeetingRoomPop extends PopupWindow implements View.OnClickListener{

	private Context context;
	private PopupWindow popupWindow;
	private TextView tvDate;
	private ImageView ivDate;
	private TextView tvStartTime;
	private ImageView ivStartTime;
	private TextView tvEndTime;
	private ImageView ivEndTime;
	private EditText etTel;
	private EditText etComment;
	private Button btnSubmit;
	private Button btnCancel;
	private View view;
	private Activity activity;
	/**
	 * Sent as room.id. The one-argument constructor leaves this field and activity null.
	 */
	private String id;

	/**
	 * Runs on every dismissal of the built popup: cancel, a successful booking, or a touch
	 * outside. Each time it passes 1f for the activity.
	 */
	OnDismissListener onDismissListener = new OnDismissListener() {

		@Override
		public void onDismiss() {
			Utils.setBackGroiundAlpha(1f,activity);
		}
	};

	public BookMeetingRoomPop(Context context) {
		this.context = context;
		initView();
	}

	public BookMeetingRoomPop(Context context, Activity activity, String id) {
		this.context = context;
		this.activity = activity;
		this.id = id;
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		view = View.inflate(context, R.layout.pop_book_meeting_room, null);
		tvDate = (TextView) view
				.findViewById(R.id.tv_pop_book_meeting_room_date);
		ivDate = (ImageView) view
				.findViewById(R.id.iv_pop_book_meeting_room_date);
		tvStartTime = (TextView) view
				.findViewById(R.id.tv_pop_book_meeting_room_start_time);
		ivStartTime = (ImageView) view
				.findViewById(R.id.iv_pop_book_meeting_room_start_time);
		tvEndTime = (TextView) view
				.findViewById(R.id.tv_pop_book_meeting_room_end_time);
		ivEndTime = (ImageView) view
				.findViewById(R.id.iv_pop_book_meeting_room_end_time);
		etTel = (EditText) view.findViewById(R.id.et_pop_book_meeting_room_tel);
		etComment = (EditText) view
				.findViewById(R.id.et_pop_book_meeting_room_comment);
		btnSubmit = (Button) view
				.findViewById(R.id.btn_pop_book_meeting_room_submit);
		btnCancel = (Button) view
				.findViewById(R.id.btn_pop_book_meeting_room_cancel);

		tvDate.setOnClickListener(this);
		ivDate.setOnClickListener(this);
		tvStartTime.setOnClickListener(this);
		ivStartTime.setOnClickListener(this);
		tvEndTime.setOnClickListener(this);
		ivEndTime.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// Start and end both begin at the current time. That passes the end-before-start check,
		// because equal times are allowed, but fails today's start-time check until the user picks
		// a later start.
		setDefaultTime();
	}

	/**
	 * 设置默认时间
	 */
	private void setDefaultTime() {
		tvDate.setText(Utils.getCurrentTime("1"));
		tvStartTime.setText(Utils.getCurrentTime("3"));
		tvEndTime.setText(Utils.getCurrentTime("3"));
	}

	/**
	 * 初始化popupWindow
	 */
	public PopupWindow initPop() {
		// Passing true makes the window focusable so the EditTexts take keyboard input. The
		// transparent background together with outside-touchable lets a tap outside close it.
		popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(onDismissListener);
		return popupWindow;
	}

	/**
	 * 判断选择的日期是否为今天
	 */
	private boolean isToday(String date) {
		// Both strings go through the same pattern, so each becomes midnight of its day, and equal
		// millis mean the same day. A ParseException is logged and the method returns false.
		SimpleDateFormat df = new SimpleDateFormat("yy-MM-dd");
		try {
			long d1 = df.parse(date).getTime();
			long d2 = df.parse(Utils.getCurrentTime("1")).getTime();
			if (d1 == d2) {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 比较日期大小
	 */
	private boolean compareDate(String date) {
		// Returns false only when the chosen day is strictly before today. Today, later days and
		// an unparsable string all return true.
		SimpleDateFormat df = new SimpleDateFormat("yy-MM-dd");
		try {
			long d1 = df.parse(date).getTime();
			long d2 = df.parse(Utils.getCurrentTime("1")).getTime();
			if (d1 < d2) {
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 比较时间大小
	 */
	private boolean compareTime(String time) {
		// HH:mm parses to that clock time on the epoch day, so only hours and minutes are
		// compared. 09:30 against a current 09:30 gives equal millis and returns false, while
		// 09:31 returns true. A parse failure also returns true.
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		try {
			long d1 = df.parse(time).getTime();
			long d2 = df.parse(Utils.getCurrentTime("3")).getTime();
			LogUtils.e("xx:"+d1+"--:"+d2+"--:"+Utils.getCurrentTime("3"));
			if (d1 <= d2) {
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 验证表单
	 */
	private void validateForm() {
		String date = tvDate.getText().toString().trim();
		// The checks run in order and stop at the first failure, each with its own toast: a past
		// date, then (only for today) a start not after now, then an end before the start.
		if (!compareDate(date)) {
			Toast.makeText(context, "选择的日期不能早于当前日期", Toast.LENGTH_SHORT).show();
		} else {
			String startTime = tvStartTime.getText().toString().trim();
			String endTime = tvEndTime.getText().toString().trim();
			// Expects both texts as hour:minute. The split strings are what gets sent, while the
			// parsed numbers are used only for comparison.
			String[] split = startTime.split(":");
			Integer[] startInt = { Integer.parseInt(split[0]), Integer.parseInt(split[1]) };
			String[] split2 = endTime.split(":");
			Integer[] endInt = { Integer.parseInt(split2[0]),Integer.parseInt(split2[1]) };
			if (isToday(date) && !compareTime(startTime)) {
				Toast.makeText(context, "开始时间不能早于当前时间", Toast.LENGTH_SHORT).show();
			} else if (endInt[0] < startInt[0]|| (startInt[0] == endInt[0] && endInt[1] < startInt[1])) {
				Toast.makeText(context, "开始时间不能晚于结束时间", Toast.LENGTH_SHORT).show();
			} else {
				// Disabled before the request so a second tap cannot post a duplicate booking.
				// Every failure path below turns it back on; on success it stays off because the
				// popup closes.
				btnSubmit.setClickable(false);
				
				String tel = etTel.getText().toString().trim();
				String comment = etComment.getText().toString().trim();
				submit(split[0], split[1], split2[0], split2[1], tel, comment);
			}
		}
	}

	/**
	 * 提交表单
	 */
	private void submit(String startHour, String startMinute, String endHour,
			String endMinute, String tel, String comment) {
		String url = App.APPHOST + Url.BOOK_MEETING_ROOM;
		HttpUtils httpUtils = new HttpUtils();
		// Shares App.cookieStore so this request carries the same session cookies as the app's
		// other requests.
		httpUtils.configCookieStore(App.cookieStore);
		RequestParams params = new RequestParams();
		params.addBodyParameter("bookedDate", tvDate.getText().toString().trim());
		params.addBodyParameter("startHour", startHour);
		params.addBodyParameter("startMinute", startMinute);
		params.addBodyParameter("endHour", endHour);
		params.addBodyParameter("endMinute", endMinute);
		params.addBodyParameter("contactInfo", tel);
		params.addBodyParameter("mome", comment);
		params.addBodyParameter("room.id", id);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("预约请求成功:" + responseInfo.result);
				try {
					ResultBean resultBean = GsonUtil.jsonToBean(responseInfo.result,ResultBean.class);
					// Any exception while reading the reply, including a null errorCode on equals,
					// is caught below and treated as a failure.
					if (resultBean.errorCode.equals("1")) {
						Toast.makeText(context, "预约成功", Toast.LENGTH_SHORT).show();
						popupWindow.dismiss();
						sendBroadCast();
					} else {
						Toast.makeText(context, "预约失败:"+ resultBean.msg, Toast.LENGTH_SHORT).show();
						btnSubmit.setClickable(true);
					}
				} catch (Exception e) {
					Toast.makeText(context, "预约失败", Toast.LENGTH_SHORT).show();
					btnSubmit.setClickable(true);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("预约请求失败:" + msg);
				Toast.makeText(context, "预约失败:" + msg, Toast.LENGTH_SHORT).show();
				btnSubmit.setClickable(true);
			}
		});
	}

	/**
	 * 预约成功，发送广播
	 */
	private void sendBroadCast() {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
		// The action string is the only content. Receivers must register for exactly
		// booked_meeting_room with LocalBroadcastManager, whose broadcasts stay inside this app.
		Intent intent = new Intent("booked_meeting_room");
		localBroadcastManager.sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_pop_book_meeting_room_date:
		case R.id.iv_pop_book_meeting_room_date:
			Utils.setDate(context, tvDate);
			break;
		case R.id.tv_pop_book_meeting_room_start_time:
		case R.id.iv_pop_book_meeting_room_start_time:
			Utils.setTime(context, tvStartTime);
			break;
		case R.id.tv_pop_book_meeting_room_end_time:
		case R.id.iv_pop_book_meeting_room_end_time:
			Utils.setTime(context, tvEndTime);
			break;
		case R.id.btn_pop_book_meeting_room_submit:
			validateForm();
			break;
		case R.id.btn_pop_book_meeting_room_cancel:
			// Relies on initPop having run, since popupWindow is assigned only there.
			popupWindow.dismiss();
			break;
		}
	}
}
