/*
 * Shows one meeting room's details in a header and its bookings in a list, starting from a room
 * item passed in the launching intent under "data". initData fills the header from that item,
 * posts the room id to the room form endpoint and registers a local broadcast receiver;
 * processData rebuilds the shared list and either binds or refreshes a single adapter. One
 * broadcast cancels the booking held in App.bookId and reloads on success, the other only reloads,
 * and every resume after the first also reloads. The title-bar action opens a booking popup, and
 * the more button opens the full booking list for the room.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.MeetingRoomDetailAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.MeetingRoomAptBean;
import com.quanotix.china.zhongjin.bean.MeetingRoomListBean;
import com.quanotix.china.zhongjin.bean.ResultBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.quanotix.china.zhongjin.util.Utils;
import com.quanotix.china.zhongjin.view.BookMeetingRoomPop;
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

import java.util.ArrayList;
import java.util.List;

public class MeetingRoomDetailActivity extends BaseActivity{
    @ViewInject(R.id.btn_title_back)
    private ImageView back;
    @ViewInject(R.id.tv_title)
    private TextView title;
    @ViewInject(R.id.lv_meeting_room_detail)
    private ListView listView;
    @ViewInject(R.id.tv_meeting_room_detail_header_num)
    private TextView tv_header_roomNum;
    @ViewInject(R.id.tv_meeting_room_detail_header_user_count)
    private TextView tv_header_userCount;
    @ViewInject(R.id.tv_meeting_room_detail_header_address)
    private TextView tv_header_address;
    @ViewInject(R.id.tv_meeting_room_detail_header_device)
    private TextView tv_header_device;
    @ViewInject(R.id.tv_meeting_room_detail_header_remark)
    private TextView tv_header_remark;
    @ViewInject(R.id.iv_meeting_room_detail_header_status)
    private ImageView iv_header_status;
    @ViewInject(R.id.tv_title_center)
    private TextView tvBook;

    /**
     * Last parsed response from the room form endpoint, kept between reloads.
     */
    private MeetingRoomAptBean bean;
    private MeetingRoomDetailAdapter adapter;
    /**
     * Room item from the intent; every request and both screens launched from here use its id, so
     * it must be set before getData runs.
     */
    private MeetingRoomListBean.MeetingRoomItem data;
    /**
     * Counts onResume calls: it is zero on the first resume, so no reload happens then, and every
     * later resume reloads.
     */
    private int count = 0;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Page number sent as "current"; nothing in this class changes it, so each request asks for
     * page 1.
     */
    private int current = 1;
    /**
     * The one list instance handed to the adapter; processData clears and refills it in place, so
     * the adapter sees new rows once notifyDataSetChanged runs.
     */
    private List<MeetingRoomAptBean.MeetingRoomAptItem> list = new ArrayList<>();
    @ViewInject(R.id.btn_meeting_room_detail_more)
    private Button more;
    @ViewInject(R.id.ll_meeting_room_detail_nodata)
    private LinearLayout nodata;
    private BroadcastReceiver receiver;
    @ViewInject(R.id.ll_meeting_room_detail)
    private LinearLayout ll_meeting_room_detail;
    /**
     * Holds the most recent booking popup; each showPop replaces it.
     */
    private PopupWindow popupWindow;
    @Override
    public void initView() {
        setContentView(R.layout.activity_meeting_room_detail);
        ViewUtils.inject(this);
        // The shared title bar's centre text becomes the booking action, which onClick handles
        // through tv_title_center.
        tvBook.setVisibility(View.VISIBLE);
        tvBook.setText("预约");
    }

    @Override
    public void initData() {
        // The extra must be a MeetingRoomListBean.MeetingRoomItem stored under "data";
        // setHeaderValue and getData read its fields directly.
        data = (MeetingRoomListBean.MeetingRoomItem)getIntent().getSerializableExtra("data");
        setHeaderValue();
        getData();
        getReceiver();
    }

    private void setHeaderValue() {
        List<String> devices = new ArrayList<>();
        String device = "";
        // Any exception inside is caught and ignored, so header views after the failing statement
        // keep their layout text.
        try{
            title.setText(data.name);
            // Either of the two listed status strings shows the unused icon; any other status
            // shows the in-use icon.
            if (data.roomStatusStr.equals("空闲") || data.roomStatusStr.equals("已预订")){
                iv_header_status.setBackgroundResource(R.mipmap.ic_meeting_room_unusing);
            }else{
                iv_header_status.setBackgroundResource(R.mipmap.ic_meeting_room_using);
            }
            tv_header_roomNum.setText(data.roomNo);
            tv_header_userCount.setText(data.personCount);
            tv_header_address.setText(data.location);
            if (data.ifSupportVedio){
                devices.add("电话会议");
            }
            if (data.ifSupportVoh){
                devices.add("投影仪");
            }
            // No flags give an empty string, one flag gives that single name, and two give both
            // joined with "、", e.g. both true yields "电话会议、投影仪".
            if (devices.size() == 1){
                device = devices.get(0);
            }else if (devices.size() == 2){
                device = devices.get(0) + "、" +devices.get(1);
            }

            tv_header_device.setText(device);
            tv_header_remark.setText(data.mome);
        }catch (Exception e){
        }

    }

    @OnClick({R.id.btn_title_back,R.id.btn_meeting_room_detail_more,R.id.tv_title_center})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.btn_title_back:
                finish();
                break;
            case R.id.btn_meeting_room_detail_more://查看更多
                Intent intent = new Intent(MeetingRoomDetailActivity.this,MeetingRoomBookedListActivity.class);
                // The booked list screen receives the room id under "id".
                intent.putExtra("id",data.id);
                startActivity(intent);
                break;
            case R.id.tv_title_center:
                showPop();
                break;
        }
    }

    private void getData(){
        // Reads the stored room admin value, or an empty string if none is stored.
        String roomadmin = SharedPreferencesUtil.getStringData(MeetingRoomDetailActivity.this,"roomadmin","");
        String url = App.APPHOST + "/roomApp/roomForm";
        HttpUtils httpUtils = new HttpUtils();
        // Uses App.cookieStore, the same store the other requests in this document use, so the
        // request carries their session cookies.
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id",data.id);
        params.addBodyParameter("current",current+"");
        params.addBodyParameter("roomAdmin",roomadmin);
        // On failure the list and header stay as they were; on success the body goes to
        // processData.
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("会议室详情请求成功:" + responseInfo.result);
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("会议室详情请求失败:" + msg);
            }
        });
    }

    private void processData(String result){
        try{
            bean = GsonUtil.jsonToBean(result, MeetingRoomAptBean.class);
        } catch (Exception ex){
            LogUtils.e("会议室详情解析失败:" + ex.toString());
        }
        // A reply that fails to parse or has no data leaves the list, more button and empty view
        // unchanged.
        if (bean != null && bean.data != null) {
            list.clear();
            more.setVisibility(View.GONE);
            if (bean.data.rows.size() > 0) {
                nodata.setVisibility(View.GONE);
                list.addAll(bean.data.rows);
                // The button is shown only when more than five rows arrive. It is hidden on every
                // reload first.
                if (list.size() > 5) {
                    more.setVisibility(View.VISIBLE);
                }
            } else {
                nodata.setVisibility(View.VISIBLE);
            }
            // The adapter is built once, on the first reply, over list with the arguments 0 and
            // "0"; later replies only notify it.
            if (adapter == null) {
                adapter = new MeetingRoomDetailAdapter(MeetingRoomDetailActivity.this, list, 0, "0");
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 初始化广播接收
     */
    private void getReceiver(){
        localBroadcastManager = LocalBroadcastManager.getInstance(MeetingRoomDetailActivity.this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("booked_detail");
        filter.addAction("booked_meeting_room");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // "booked_detail" cancels a booking through revoke, which reloads on success;
                // "booked_meeting_room" only reloads.
                if (intent.getAction().equals("booked_detail")){
                    revoke();
                }else if (intent.getAction().equals("booked_meeting_room")){
                    getData();
                }
            }
        };
        // Registered once from initData; onDestroy removes it.
        localBroadcastManager.registerReceiver(receiver,filter);
    }

    private void revoke(){
        String url = App.APPHOST + "/roomApp/cancelRoomReservation";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        // The booking id is read from App.bookId when the broadcast arrives, so it must hold the
        // booking to cancel at that moment.
        params.addBodyParameter("id",App.bookId);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("取消会议室预定成功:" + responseInfo.result);
                ResultBean resultBean = GsonUtil.jsonToBean(responseInfo.result,ResultBean.class);
                // An errorCode of "1" counts as success and triggers a reload; any other code
                // shows the server's msg in a toast.
                if (resultBean.errorCode.equals("1")){
                    getData();
                }else{
                    Toast.makeText(MeetingRoomDetailActivity.this, resultBean.msg, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("取消会议室预定失败："+msg);
            }
        });
    }

    private void showPop(){
        BookMeetingRoomPop bookMeetingRoomPop = new BookMeetingRoomPop(this,this,data.id);
        // initPop builds the window, which is shown centred over the detail layout, and then 0.8f
        // is passed to Utils.setBackGroiundAlpha for this activity.
        popupWindow = bookMeetingRoomPop.initPop();
        popupWindow.showAtLocation(ll_meeting_room_detail, Gravity.CENTER,0,0);
        Utils.setBackGroiundAlpha(0.8f,this);
    }

    @Override
    protected void onResume() {
        // Example: on the first resume count is 0, so there is no request and count becomes 1; on
        // returning from the booked list count is 1, so getData runs.
        if (count > 0){
            getData();
        }
        count++;
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered when the activity is destroyed.
        if (localBroadcastManager != null) {
            // The null check covers destruction before getReceiver ran.
            localBroadcastManager.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
