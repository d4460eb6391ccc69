/*
 * A popup with two tappable text items; each one closes the popup and sends a different local
 * broadcast for the screen showing it to react to. The constructor inflates the layout and wires
 * the clicks. getPop builds the actual PopupWindow around that view, and its dismiss listener
 * restores full background opacity on the activity.
 */
package com.quanotix.china.zhongjin.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.util.LocalBroadcastUtil;
import com.quanotix.china.zhongjin.util.Utils;

/**
 * 公告Pop
 */

public class InformPop extends PopupWindow implements View.OnClickListener {

    private Context context;

    private Activity activity;

    /**
     * The window built by getPop. onClick dismisses it, so getPop must be called before either
     * item can be tapped.
     */
    private PopupWindow popupWindow;

    private View view;

    private TextView tv1, tv2;

    public InformPop(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        initView();
    }

    private void initView() {
        view = View.inflate(context, R.layout.pop_inform, null);
        tv1 = (TextView) view.findViewById(R.id.tv_pop_inform_1);
        tv2 = (TextView) view.findViewById(R.id.tv_pop_inform_2);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
    }

    /**
     * Each call creates a new window around the same inflated view and replaces the stored
     * reference, so a click dismisses only the latest window.
     */
    public PopupWindow getPop() {
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(onDismissListener);
        return popupWindow;
    }

    @Override
    public void onClick(View v) {

        //发送广播
        switch (v.getId()) {
            // Each item dismisses the window first, which triggers the alpha reset, and then sends
            // its own action string with no extras.
            case R.id.tv_pop_inform_1:
                popupWindow.dismiss();
                LocalBroadcastUtil.send(new Intent("zhihui_1"));
                break;
            case R.id.tv_pop_inform_2:
                popupWindow.dismiss();
                LocalBroadcastUtil.send(new Intent("zhihui_2"));
                break;
        }
    }

    /**
     * 弹窗消失时的监听
     */
    PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
        // Runs on every dismissal, whether from a tap, an outside touch or back, and sets the
        // activity background alpha back to 1.0.
        @Override
        public void onDismiss() {

            //设置界面透明度改变
            Utils.setBackGroiundAlpha(1.0f, activity);
        }
    };
}
