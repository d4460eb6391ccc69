/*
 * A dropdown popup that lists the given strings and reports which one was tapped. The constructor
 * inflates a ListView and binds the list through LeaderTypeAdapter. initPop wraps the view in a
 * focusable PopupWindow that closes on an outside touch. Tapping a row sends a local broadcast
 * carrying that row's string and closes the window.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.LeaderTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 领导下拉列表弹窗
 */

public class LeaderListPop extends PopupWindow {

    private Context context;

    private Activity activity;

    private PopupWindow popupWindow;

    private LeaderTypeAdapter adapter;

    private View view;

    private ListView mListView;

    private List<String> list = new ArrayList<>();

    private LocalBroadcastManager broadcastManager;

    public LeaderListPop(Context context, Activity activity, List<String> list) {
        this.context = context;
        this.activity = activity;
        // Replaces the empty default with the caller's list. The adapter and the click handler
        // both read this same list, and the handler indexes it by the clicked position.
        this.list = list;
        initView();
    }

    private void initView() {
        view = View.inflate(context, R.layout.pop_leader_type, null);
        mListView = (ListView) view.findViewById(R.id.lv_pop_leader_type);

        adapter = new LeaderTypeAdapter(context, list);
        mListView.setOnItemClickListener(onItemClickListener);
        mListView.setAdapter(adapter);
    }

    /**
     * Must be called before a row is tapped, because the click handler dismisses the window stored
     * here. No dismiss listener is set, so this popup does not touch the background alpha.
     */
    public PopupWindow initPop() {
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);

        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            //发送广播
            broadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent("leader_seleted");
            // The chosen string goes under the extra key leader with the action leader_seleted;
            // receivers must match both spellings exactly.
            intent.putExtra("leader", list.get(position));
            broadcastManager.sendBroadcast(intent);

            popupWindow.dismiss();
        }
    };
}
