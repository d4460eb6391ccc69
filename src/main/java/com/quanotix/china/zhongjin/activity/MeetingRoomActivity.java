/*
 * Lists the meeting rooms returned by the server and keeps that list current as the user searches,
 * books or comes back to the screen. getData posts the request, adding search filters only for the
 * one call that follows a search, and processData parses the reply and rebuilds the adapter. The
 * canClear flag decides whether the old rows are dropped before new ones are added. Local
 * broadcasts from the search and booking screens drive the reloads and open the booking screen.
 * App.searchStatus records that a search is active, and the back key uses it to return to the full
 * list.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.MeetingRoomListAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.MeetingRoomListBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.quanotix.china.zhongjin.util.Utils;
import com.quanotix.china.zhongjin.view.BookMeetingRoomPop;
import com.quanotix.china.zhongjin.view.MeetingRoomSearchPop;
import com.quanotix.china.zhongjin.view.WaitDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

public class MeetingRoomActivity extends BaseActivity {

    @ViewInject(R.id.lv_meeting_room)
    private ListView mListView;

    @ViewInject(R.id.rl_meeting_room)
    private RelativeLayout rl_meeting_room;

    @ViewInject(R.id.tv_nav_meeting_room_reset)
    private TextView tvReset;

    @ViewInject(R.id.nav_title)
    private TextView title;

    @ViewInject(R.id.iv_nav_pop_car_search)
    private ImageView ivSearch;

    @ViewInject(R.id.iv_nav_pop_car_my)
    private ImageView ivMy;


    /**
     * Search criteria copied from the last "meeting_room_search" broadcast; getData sends them
     * once, on the next request.
     */
    private String freeDate;
    private String startHour;
    private String endHour;
    private String personCount;
    private String ifSupportVedio;
    private String ifSupportVoh;
    /**
     * One-shot switch: set by the search broadcast and cleared by getData as soon as it adds the
     * filters, so any later reload is unfiltered.
     */
    private boolean isSearch;

    private WaitDialog waitDialog;

    private MeetingRoomListBean bean;

    private List<MeetingRoomListBean.MeetingRoomItem> list = new ArrayList<>();
    private MeetingRoomListAdapter adapter;

    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver receiver;

    /**
     * When true, the next successful response empties the list before adding its rows; processData
     * turns it off again after clearing.
     */
    private boolean canClear;
    private PopupWindow popupWindow;

    private String ifv;
    private String ifa;

    /**
     * Set from a "book_meeting_room" broadcast; the position indexes the current list, and the ID
     * is passed to the booking popup.
     */
    private String receiveId;
    private int receivePosition;

    @Override
    public void initView() {
        setContentView(R.layout.activity_meeting_room);
        ViewUtils.inject(this);
        waitDialog = new WaitDialog(MeetingRoomActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        title.setText("会议室列表");
        ivSearch.setVisibility(View.VISIBLE);
        ivMy.setBackgroundResource(R.mipmap.ic_meeting_room_my);
        ivMy.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        // The receiver is registered here and removed in onDestroy, so broadcasts are handled only
        // while this screen is alive.
        getReceiver();
    }

    private void getData() {
        // A host saved under "hostip" replaces App.APPHOST for the whole app, not only for this
        // request; a missing or empty value keeps the current host.
        String hostString = SharedPreferencesUtil.getStringData(getApplicationContext(), "hostip", null);
        if (!TextUtils.isEmpty(hostString)) {
            App.APPHOST = hostString;
        }
        waitDialog.show();
        String url = App.APPHOST + "/roomApp/queryAllRoom";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams requestParams = new RequestParams();
        // Search filters are sent only once, for the request that follows a search
        if (isSearch) {
            isSearch = false;
            requestParams.addBodyParameter("freeDate", freeDate);
            requestParams.addBodyParameter("startHour", startHour);
            requestParams.addBodyParameter("endHour", endHour);
            requestParams.addBodyParameter("personCount", personCount);
            if (!TextUtils.isEmpty(ifSupportVedio)) {
                requestParams.addBodyParameter("ifSupportVedio", ifSupportVedio);
            }
            if (!TextUtils.isEmpty(ifSupportVoh)) {
                requestParams.addBodyParameter("ifSupportVoh", ifSupportVoh);
            }
        }
        // canClear is captured when the request is sent and restored on success. For example, if
        // two reloads run at once and the first reply resets the flag, the second reply still
        // clears the list because its request was sent with the flag set.
        final boolean clearList = canClear;
        httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("会议室列表请求成功:" + responseInfo.result);
                canClear = clearList;
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("会议室列表请求失败:" + s);
                Toast.makeText(MeetingRoomActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                waitDialog.dismiss();
                // Any network failure shows a toast and closes the screen rather than leaving a
                // stale list.
                finish();
            }
        });
    }

    private void processData(String json) {
        waitDialog.dismiss();
        // The list is cleared before parsing, so it is emptied even when the reply is then
        // rejected and the screen closes.
        if (canClear) {
            canClear = false;
            list.clear();
        }
        try {
            bean = GsonUtil.jsonToBean(json, MeetingRoomListBean.class);
            // An errorCode of "0" is treated as a server-side refusal: its message is shown and
            // the screen closes. A null errorCode throws here and is handled by the catch below.
            if (bean.errorCode.equals("0")) {
                Toast.makeText(MeetingRoomActivity.this, bean.msg, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        } catch (Exception e) {
            Toast.makeText(MeetingRoomActivity.this, "数据异常，请重试", Toast.LENGTH_SHORT).show();
            CrashReport.postCatchedException(e);
            finish();
            return;
        }
        list.addAll(bean.data);
        // A new adapter is built on every successful load and set on the ListView together with
        // the click listener.
        adapter = new MeetingRoomListAdapter(MeetingRoomActivity.this, list);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(onItemClickListener);
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtils.e("position:" + position + "--size:" + list.size());
            // Rows with an empty room number ignore clicks.
            if (TextUtils.isEmpty(list.get(position).roomNo)) {
                return;
            }
            Intent intent = new Intent(MeetingRoomActivity.this, MeetingRoomBookedListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", list.get(position));
            intent.putExtras(bundle);
            // "flag" "0" opens the booked list for this room; the "my bookings" button opens the
            // same screen with "-1" and no room.
            intent.putExtra("flag", "0");
            intent.putExtra("id", list.get(position).id);
            startActivity(intent);
        }
    };

    private void getReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(MeetingRoomActivity.this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("meeting_room_search");
        intentFilter.addAction("book_meeting_room");
        intentFilter.addAction("booked_meeting_room");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.e("收到广播");
                if (intent.getAction().equals("meeting_room_search")) {
                    // Marks a search as active app-wide, so the back key later reloads the full
                    // list instead of leaving.
                    App.searchStatus = true;
                    freeDate = intent.getStringExtra("date");
                    startHour = intent.getStringExtra("startTime");
                    endHour = intent.getStringExtra("endTime");
                    personCount = intent.getStringExtra("userCount");
                    ifSupportVedio = intent.getStringExtra("video");
                    ifSupportVoh = intent.getStringExtra("audio");
                    isSearch = true;
                    canClear = true;
                    getData();
                } else if (intent.getAction().equals("book_meeting_room")) {
                    receiveId = intent.getStringExtra("id");
                    receivePosition = intent.getIntExtra("position", 0);
                    Intent intentB = new Intent(MeetingRoomActivity.this, MeetingRoomBookActivity.class);
                    // The room is taken from the list by the broadcast position, which defaults to
                    // 0 when the extra is missing; the logged line compares that room's ID with
                    // the ID sent in the broadcast.
                    intentB.putExtra("id", list.get(receivePosition).id);
                    LogUtils.e("list.get(receivePosition).id:" + list.get(receivePosition).id + "---" + receiveId);
                    if (list.get(receivePosition).ifSupportVoh) {
                        ifv = "1";
                    } else {
                        ifv = "0";
                    }
                    // The raw booleans are passed: the room's ifSupportVoh under "ifv" and its
                    // ifSupportVedio under "ifa".
                    intentB.putExtra("ifv", list.get(receivePosition).ifSupportVoh);
                    if (list.get(receivePosition).ifSupportVedio) {
                        ifa = "1";
                    } else {
                        ifa = "0";
                    }
                    intentB.putExtra("ifa", list.get(receivePosition).ifSupportVedio);
                    startActivity(intentB);
                } else if (intent.getAction().equals("booked_meeting_room")) {
                    // After a booking, the full list is reloaded and replaces the old rows.
                    canClear = true;
                    getData();
                }
            }
        };
        localBroadcastManager.registerReceiver(receiver, intentFilter);
    }

    private void showPop() {
        MeetingRoomSearchPop bookMeetingRoomPop = new MeetingRoomSearchPop(MeetingRoomActivity.this, MeetingRoomActivity.this);
        popupWindow = bookMeetingRoomPop.initPop();
        popupWindow.showAtLocation(rl_meeting_room, Gravity.CENTER, 0, 0);
        // Dims the window behind the popup to 0.8 alpha while the popup is shown.
        Utils.setBackGroiundAlpha(0.8f, MeetingRoomActivity.this);
    }

    private void showBookPop() {
        // Same layout as showPop, but it opens the booking popup for the room ID taken from the
        // last booking broadcast.
        BookMeetingRoomPop bookMeetingRoomPop = new BookMeetingRoomPop(MeetingRoomActivity.this, MeetingRoomActivity.this, receiveId);
        popupWindow = bookMeetingRoomPop.initPop();
        popupWindow.showAtLocation(rl_meeting_room, Gravity.CENTER, 0, 0);
        Utils.setBackGroiundAlpha(0.8f, MeetingRoomActivity.this);
    }

    @OnClick({R.id.nav_back, R.id.tv_nav_meeting_room_reset, 2131165823, R.id.iv_nav_pop_car_search, R.id.iv_nav_pop_car_my})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_back:
                finish();
                break;
            case R.id.iv_nav_pop_car_my:
                Intent intent = new Intent(MeetingRoomActivity.this, MeetingRoomBookedListActivity.class);
                intent.putExtra("flag", "-1");
                startActivity(intent);
                break;
            case R.id.iv_nav_pop_car_search:
                showPop();
                break;
            case R.id.tv_nav_meeting_room_reset:
                // Reset restores the search icon, clears and redraws the list at once so old
                // results disappear, then reloads. isSearch was already cleared, so this request
                // has no filters.
                ivSearch.setVisibility(View.VISIBLE);
                tvReset.setVisibility(View.GONE);
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                getData();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on every return to the screen, so each time the list is fully
        // replaced with fresh server data.
        canClear = true;
        getData();
    }

    @Override
    public void onBackPressed() {
        // While a search is active, back clears the search state and reloads the unfiltered list
        // instead of closing; a second back press then closes the screen.
        if (App.searchStatus) {
            App.searchStatus = false;
            canClear = true;
            getData();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }
    }
}
