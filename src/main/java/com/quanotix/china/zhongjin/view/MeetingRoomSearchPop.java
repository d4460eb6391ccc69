/*
 * A search-form popup for meeting rooms, with date, start and end hour, headcount, and audio and
 * video checkboxes. Picking a start or end hour opens a TimeListPop, which answers through a
 * time_selected local broadcast; this class's receiver writes the answer into the matching field.
 * On submit, the filled hour and headcount fields are range-checked. If they pass, the form values
 * go out in a meeting_room_search broadcast and the popup closes. The receiver is registered in
 * the constructor, re-registered in initPop and unregistered on dismiss.
 */
package com.quanotix.china.zhongjin.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索会议室Pop
 */

public class MeetingRoomSearchPop extends PopupWindow implements View.OnClickListener {

    private Context context;

    private Activity activity;

    private View view;

    /**
     * popupWindow is the form itself; timePop is the hour picker opened on top of it.
     */
    private PopupWindow popupWindow, timePop;

    private RelativeLayout rlDate;

    private TextView tvDate, tvStartTime, tvEndTime;

    private EditText etUserCount;

    private CheckBox cbAudio, cbVideo;

    private Button btnSubmit, btnCancel;

    private String id;

    private LocalBroadcastManager broadcastManager;

    /**
     * Reused list of the 24 hour strings handed to each TimeListPop.
     */
    private List<String> timeList = new ArrayList<>();

    /**
     * The current time_selected receiver. It is replaced each time initReceiver runs and
     * unregistered on dismiss.
     */
    private BroadcastReceiver receiver;

    public MeetingRoomSearchPop(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        initView();
        // Setting up the receiver here means broadcastManager and receiver are non-null when
        // initPop unregisters them.
        initReceiver();
    }

    private void initView() {
        view = View.inflate(context, R.layout.pop_meeting_room_search, null);
        rlDate = (RelativeLayout) view.findViewById(R.id.rl_pop_meeting_room_search_date);
        tvDate = (TextView) view.findViewById(R.id.tv_pop_meeting_room_search_date);
        tvStartTime = (TextView) view.findViewById(R.id.tv_pop_meeting_room_search_start_time);
        tvEndTime = (TextView) view.findViewById(R.id.tv_pop_meeting_room_search_end_time);
        etUserCount = (EditText) view.findViewById(R.id.et_pop_meeting_room_search_user_count);
        cbVideo = (CheckBox) view.findViewById(R.id.cb_pop_meeting_room_search_video);
        cbAudio = (CheckBox) view.findViewById(R.id.cb_pop_meeting_room_search_audio);
        btnSubmit = (Button) view.findViewById(R.id.btn_pop_meeting_room_search_submit);
        btnCancel = (Button) view.findViewById(R.id.btn_pop_meeting_room_search_cancel);

        rlDate.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
    }

    private void setDefaultTime() {
        tvDate.setText(Utils.getCurrentTime("1"));
    }

    public PopupWindow initPop() {
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(onDismissListener);
        // Swaps the constructor's receiver for a fresh one, so exactly one receiver is registered
        // while the window is open. The dismiss listener unregisters it, so each showing needs a
        // new initPop call to receive picked hours.
        broadcastManager.unregisterReceiver(receiver);
        initReceiver();
        return popupWindow;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The date choice is delegated to Utils.setDate, with the date TextView as its target.
            case R.id.rl_pop_meeting_room_search_date:
                Utils.setDate(context, tvDate);
                break;

            case R.id.btn_pop_meeting_room_search_submit:
                validateForm();
                break;

            case R.id.btn_pop_meeting_room_search_cancel:
                popupWindow.dismiss();
                break;

            // The type (0 or 1) travels to TimeListPop and comes back in the time_selected
            // broadcast, telling the receiver whether to fill the start or the end field.
            case R.id.tv_pop_meeting_room_search_start_time:
                showTimePop(0);
                break;

            case R.id.tv_pop_meeting_room_search_end_time:
                showTimePop(1);
                break;
        }
    }

    /**
     * 表单验证
     */
    private void validateForm() {

        // Each field is checked only when non-empty, so blank hours and a blank headcount pass and
        // are sent as empty strings. An hour must parse to an integer from 0 to 24; for example,
        // 09 passes as 9. The first failing check shows a toast and stops, leaving the popup open.
        if (!TextUtils.isEmpty(tvStartTime.getText().toString().trim())) {
            int time = Integer.parseInt(tvStartTime.getText().toString().trim());
            if (time < 0 || time > 24) {
                Toast.makeText(context, "时间段格式错误", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (!TextUtils.isEmpty(tvEndTime.getText().toString().trim())) {
            int time = Integer.parseInt(tvEndTime.getText().toString().trim());
            if (time < 0 || time > 24) {
                Toast.makeText(context, "时间段格式错误", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The headcount must be at least 1; 0 or a negative number shows a toast and stops.
        if (!TextUtils.isEmpty(etUserCount.getText().toString().trim())) {
            if (Integer.parseInt(etUserCount.getText().toString().trim()) < 1) {
                Toast.makeText(context, "容纳人数不能少于一人", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        //表单可用则发出广播
        sendBroadCast();
    }

    /**
     * 发出广播
     */
    private void sendBroadCast() {

        // Each checkbox maps to 1 when checked and to an empty string otherwise.
        String video = "";
        String audio = "";

        if (cbVideo.isChecked()) {
            video = "1";
        }

        if (cbAudio.isChecked()) {
            audio = "1";
        }

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // All values are sent as trimmed strings, and receivers of meeting_room_search read them
        // by these extra keys.
        Intent intent = new Intent("meeting_room_search");
        intent.putExtra("date", tvDate.getText().toString().trim());
        intent.putExtra("startTime", tvStartTime.getText().toString().trim());
        intent.putExtra("endTime", tvEndTime.getText().toString().trim());
        intent.putExtra("userCount", etUserCount.getText().toString().trim());
        intent.putExtra("video", audio);
        intent.putExtra("audio", video);

        localBroadcastManager.sendBroadcast(intent);
        // The popup closes only after a successful submit, and the dismiss listener then
        // unregisters the receiver.
        popupWindow.dismiss();
    }

    /**
     * 显示时间选择弹窗
     *
     * @param type
     */
    private void showTimePop(int type) {
        // The hour list is rebuilt on each open. A new TimeListPop is then created and shown
        // centred over the activity's decor view, on top of this form.
        initTimeList();
        TimeListPop timeListPop = new TimeListPop(context, timeList, type);
        timePop = timeListPop.initPop();
        timePop.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * 初始化时间段
     */
    private void initTimeList() {
        timeList.clear();
        // Produces two-digit strings from 00 to 23; for example, i = 7 gives 07 and i = 15 gives
        // 15.
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                timeList.add("0" + i);
            } else {
                timeList.add(i + "");
            }
        }
    }

    /**
     * 初始化广播接收器
     */
    private void initReceiver() {
        // Registers with the app-local broadcast manager, so only broadcasts sent inside this app
        // reach the receiver.
        broadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("time_selected");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    // A missing type extra yields -1 and is ignored, as is any type other than 0
                    // or 1.
                    switch (intent.getIntExtra("type", -1)) {
                        case 0:
                            tvStartTime.setText(intent.getStringExtra("timeStr"));
                            break;
                        case 1:
                            tvEndTime.setText(intent.getStringExtra("timeStr"));
                            break;
                    }
                }
            }
        };

        broadcastManager.registerReceiver(receiver, filter);
    }

    /**
     * 弹窗消失时的监听
     */
    PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
        // On every dismissal, this restores full background opacity and stops listening for picked
        // hours. The next initPop registers a new receiver.
        @Override
        public void onDismiss() {

            //设置界面透明度改变
            Utils.setBackGroiundAlpha(1.0f, activity);
            broadcastManager.unregisterReceiver(receiver);
        }
    };
}
