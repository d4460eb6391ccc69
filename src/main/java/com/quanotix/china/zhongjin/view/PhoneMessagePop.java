/*
 * A popup with two buttons for choosing between calling and messaging. It only reports the choice:
 * each button closes the window and sends a local broadcast whose action is call or send, with no
 * extras. The screen that opened the popup does the actual work. initPop builds the PopupWindow
 * around the view inflated in the constructor, and dismissing it restores full activity opacity.
 */
package com.quanotix.china.zhongjin.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.util.Utils;

/**
 * 电话短信Pop
 */

public class PhoneMessagePop extends PopupWindow implements View.OnClickListener {

    private Context context;

    private Activity activity;

    private String phone;

    private Button btnCallPhone, btnSendMessage;

    private PopupWindow popupWindow;

    private View view;

    private LocalBroadcastManager localBroadcastManager;

    public PhoneMessagePop(Context context, Activity activity, String phone) {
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

    /**
     * Must be called before a button is tapped, since sendBroadCast dismisses the window stored
     * here. Each call creates a new window and replaces that reference.
     */
    public PopupWindow initPop() {
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(onDismissListener);
        return popupWindow;
    }

    /**
     * 发出广播
     *
     * @param type 拨打电话或发送短信的关键词
     */
    private void sendBroadCast(String type) {
        // Closes the window first, which fires the dismiss listener, then broadcasts an intent
        // whose action is the given keyword. Receivers must register for exactly call or send.
        popupWindow.dismiss();
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(new Intent(type));
    }

    @Override
    public void onClick(View v) {
        // Each button maps to its own keyword, and any other view id does nothing.
        switch (v.getId()) {

            case R.id.btn_pop_phone_message_call:
                sendBroadCast("call");
                break;

            case R.id.btn_pop_phone_message_send:
                sendBroadCast("send");
                break;
        }
    }

    /**
     * 弹窗消失时的监听
     */
    PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
        // Runs on any dismissal, whether from a button, an outside touch or back, and sets the
        // activity background alpha back to 1.0.
        @Override
        public void onDismiss() {

            //设置界面透明度改变
            Utils.setBackGroiundAlpha(1.0f, activity);
        }
    };
}
