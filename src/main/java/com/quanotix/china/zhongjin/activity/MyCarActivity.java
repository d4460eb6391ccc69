/*
 * Lists the user's car reservations in a pull-to-refresh list, with a radio group switching
 * between current and past orders, each fetched from its own endpoint. getData posts the page
 * number and tags each request with a sequence number. processData parses the reply, clears the
 * shared list when canClear is set, appends the rows and refreshes a single adapter. Pull-down
 * reloads page 1, while pull-up requests the next page and steps the page back if the request
 * fails. A "revoke_car" local broadcast asks for confirmation and cancels that reservation, after
 * which the list reloads from page 1.
 */
package com.quanotix.china.zhongjin.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.MyCarAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.CarListBean;
import com.quanotix.china.zhongjin.bean.ResultBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Description:我的用车
 */

public class MyCarActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    private TextView title;

    @ViewInject(R.id.rlv_my_car)
    private PullToRefreshListView mListView;

    @ViewInject(R.id.rb_my_car_1)
    private RadioButton rbUsing;
    @ViewInject(R.id.rb_my_car_2)
    private RadioButton rbFinish;
    @ViewInject(R.id.rg_my_car)
    private RadioGroup rgMyCar;


    /**
     * Page number sent as "current": pull-down, tab switches and a successful cancel reset it to
     * 1, pull-up increments it, and a failed pull-up decrements it.
     */
    private int current = 1;

    private MyCarAdapter adapter;
    private CarListBean bean;
    private int rowCount = 10;
    /**
     * The code only ever sets 0 or 1 here, and getData maps each to one endpoint.
     */
    private int type = 0;//0：使用中 1：往期订单 默认为使用中
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver receiver;

    @ViewInject(R.id.tv_my_car_nodata)
    private TextView nodata;
    /**
     * Translucent wait dialog, shown at the start of getData and revoke.
     */
    private WaitDialog waitDialog;

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_car);
        ViewUtils.inject(this);
        title.setText("我的用车");
        waitDialog = new WaitDialog(this,android.R.style.Theme_Translucent_NoTitleBar);
        rgMyCar.setOnCheckedChangeListener(onCheckedChangeListener);
        // BOTH enables pull-down and pull-up, and both are routed to onRefreshListener2.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(onRefreshListener2);
    }

    @Override
    public void initData() {
        // The receiver is registered before the first load.
        initReceiver();
        getData();
    }

    private void getData(){
        // Shown for every request, and dismissed in processData or onFailure.
        waitDialog.show();
        String url ="";
        if (type == 0){
            url= App.APPHOST +"/carApp/queryMyCarReservation";
        } else if(type == 1){
            url= App.APPHOST +"/carApp/queryMyCarFashion";
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        params.addBodyParameter("current",current+"");
        // Each page asks for a fixed 15 rows.
        params.addBodyParameter("rowCount","15");
        // Example: a tab switch while page 1 loads gives seq 1 and then seq 2; when reply 1
        // arrives requestSeq is already 2, so only reply 2 reaches processData.
        final int seq = ++requestSeq;
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("我的用车请求成功:" + responseInfo.result);
                // A stale reply returns before touching the dialog; the reply to the newest
                // request dismisses it.
                if (seq != requestSeq) {
                    return;
                }
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("我的用车请求失败:" + msg);
                waitDialog.dismiss();
                mListView.onRefreshComplete();
                // Example: on page 2 a pull-up sets current to 3; if that fails, current goes back
                // to 2, so the next pull-up asks for page 3 again.
                if (isUp) {
                    isUp = false;
                    current--;
                }
            }
        });
    }

    /**
     * The refresh spinner and wait dialog stop before the list changes. If parsing throws, the
     * catch stops both as well.
     */
    private void processData(String result){
        try{
            bean = GsonUtil.jsonToBean(result,CarListBean.class);
            mListView.onRefreshComplete();
            waitDialog.dismiss();
            // Clearing when the reply arrives, not when the request is sent, keeps the old rows
            // visible while loading; canClear is used up once.
            if (canClear){
                list.clear();
                canClear = false;
            }
            // A pull-up that returns no data shows a toast and leaves the list unchanged. isUp is
            // reset once the response is handled.
            if (isUp && bean.data == null){
                isUp = false;
                Toast.makeText(MyCarActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
            } else {
                isUp = false;
                if (bean.data != null) {
                    list.addAll(bean.data.rows);
                }
                if (adapter == null) {
                    adapter = new MyCarAdapter(MyCarActivity.this, list);
                    mListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // The item listener is set again after every handled reply.
                mListView.setOnItemClickListener(onItemClickListener);
                // The empty view shows only when page 1 is loaded and the list is still empty
                // after the append.
                if (current == 1 && list.size() == 0){
                    nodata.setVisibility(View.VISIBLE);
                }else{
                    nodata.setVisibility(View.GONE);
                }
            }

        } catch (Exception ex){
            LogUtils.e("error:" + ex.getMessage());
            mListView.onRefreshComplete();
            waitDialog.dismiss();
        }
    }

    /**
     * After a successful cancel, canClear makes the reload replace the list, from page 1.
     */
    private void revoke(String carId){
        waitDialog.show();
        String url = App.APPHOST + "/carApp/cancelCarReservation";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id",carId);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("取消用车请求成功:" + responseInfo.result);
                waitDialog.dismiss();
                // The dialog is already dismissed, so a parse failure here is ignored with no
                // further change.
                try{
                    ResultBean resultBean = GsonUtil.jsonToBean(responseInfo.result,ResultBean.class);
                    if (resultBean.errorCode.equals("1")){
                        Toast.makeText(MyCarActivity.this, "撤销成功", Toast.LENGTH_SHORT).show();
                        canClear = true;
                        current = 1;
                        getData();
                    }else{
                        Toast.makeText(MyCarActivity.this, resultBean.msg, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                waitDialog.dismiss();
                Toast.makeText(MyCarActivity.this,msg,Toast.LENGTH_SHORT).show();
                LogUtils.e("取消用车请求失败:" + msg);
            }
        });
    }

    PullToRefreshBase.OnRefreshListener2 onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            LogUtils.e("down");
            // Pull-down requests page 1 with canClear set, so its reply replaces the list.
            current = 1;
            canClear = true;
            getData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            LogUtils.e("up");
            // isUp marks this as a pull-up, so an empty reply shows a toast and a failure rolls
            // the page back.
            isUp = true;
            current ++;
            getData();
        }
    };

    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            LogUtils.e("onCheckedChanged" + checkedId);
            switch (checkedId){
                case R.id.rb_my_car_1:
                    // Only a switch from the other tab reloads; reselecting the current tab does
                    // nothing. Each switch resets the page and marks the list for clearing.
                    if (type == 1){
                        type = 0;
                        canClear = true;
                        current = 1;
                        getData();
                    }
                    break;
                case R.id.rb_my_car_2:
                    if (type == 0){
                        type = 1;
                        canClear = true;
                        current = 1;
                        getData();
                    }
                    break;
            }
        }
    };

    /**
     * True from a pull-up until its reply is handled or it fails.
     */
    private boolean isUp = false;
    /**
     * Incremented by every getData; only the reply carrying the latest value is processed.
     */
    private int requestSeq = 0;  //最新请求序号
    /**
     * Set by pull-down, tab switches and a successful cancel; the next handled reply clears the
     * list first.
     */
    private  boolean canClear = false;
    /**
     * The one list shared with the adapter; rows are appended page by page.
     */
    private List<CarListBean.Item> list = new ArrayList<>();

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(MyCarActivity.this,CarOrderDetailActivity.class);
            // The clicked position is turned into a list index by subtracting one, treating the
            // list view's first row as not being an item; the order id goes to the detail screen
            // as "id".
            intent.putExtra("id",list.get(position-1).id);
            startActivity(intent);
        }
    };

    private void initReceiver(){
        broadcastManager = LocalBroadcastManager.getInstance(MyCarActivity.this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("revoke_car");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null){
                    try{
                        // The broadcast carries the car id as "carId"; only the positive button
                        // calls revoke, and the negative one just closes the dialog.
                        final String carId = intent.getStringExtra("carId");
                        new AlertDialog.Builder(MyCarActivity.this)
                                .setTitle("提示")
                                .setMessage("确定撤销吗？")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        revoke(carId);
                                    }
                                })
                                .show();
                    }catch (Exception e){

                    }

                }
            }
        };
        broadcastManager.registerReceiver(receiver,filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both are checked because the receiver exists only after initReceiver has run.
        if (broadcastManager != null && receiver != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }

    @OnClick(R.id.btn_title_back)
    private void onClick(View v){
        switch (v.getId()){
            case R.id.btn_title_back:
                finish();
                break;
        }
    }


}
