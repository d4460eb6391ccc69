/*
 * Shows a paged list of car reservations in one of two states, chosen with a radio group, and
 * opens a detail screen for a tapped row. Every reload path (resume, radio switch, pull-down) sets
 * clearList, resets current to 1 and calls getData, while pull-up only advances current. getData
 * posts the page request and tags it with a sequence number, and only the reply to the newest
 * request reaches processData. processData empties the list if clearList is set, appends the rows
 * and rebuilds the adapter. urlFlag and detailFlag are kept in step by the radio listener and
 * decide the requested status and the flag sent to the detail screen.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.ToAllocateAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.DriverTaskBean;
import com.quanotix.china.zhongjin.bean.ToAllocateBean;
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
 * 待调配/已调配
 */
public class ToAllocateCarActivity extends BaseActivity{

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.rb_to_allocate_2)
    private RadioButton rb_to_allocate_2;
    @ViewInject(R.id.rb_to_allocate_3)
    private RadioButton rb_to_allocate_3;
    @ViewInject(R.id.rg_to_allocate)
    private RadioGroup rg_to_allocate;
    @ViewInject(R.id.tv_to_allocate_nodata)
    private TextView tv_to_allocate_nodata;
    @ViewInject(R.id.plv_to_allocate_car)    //列表请求数据
    private PullToRefreshListView plv_to_allocate_car;
    /**
     * These two values pick the request status in getData and are passed to the adapter: 1 maps to
     * WAITING and 2 to CARSUCCESS.
     */
    private static int TOALLOCATE = 1;      //待调配
    private static int HASALLOCATE = 2;     //已调配

    private ToAllocateBean bean;
    private ToAllocateAdapter toAllocateAdapter;
    private boolean clearList  = false; //是否清空数据
    /**
     * Incremented once per getData call. A reply whose captured seq no longer equals this value is
     * ignored, so a slow earlier page cannot overwrite a newer reload.
     */
    private int requestSeq = 0;  //最新请求序号
    /**
     * Copies the tapped row's fields into a DriverTaskBean.Data so the detail screen receives it
     * as a serializable extra, together with the current detailFlag.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtils.e("p:"+position);
            DriverTaskBean.Data data = new DriverTaskBean().new Data();
            ToAllocateBean.Rows rows = list.get((position-1)); //下拉头导致索引+1
            data.id = rows.id;
            data.creatorMobile = rows.creatorMobile;
            data.reason = rows.reason;
            data.userName = rows.creatorName;
            data.personCount = rows.personCount;
            data.bookedDate = rows.bookedDate;
            data.carNo = rows.carNo;
            data.destination = rows.destination;
            data.organizationName = rows.organizationName;
            data.startPlace = rows.startPlace;
            data.reservationStatus = rows.reservationStatus;
            data.useCarType = rows.useCarType;
            data.isLeader = rows.isLeader;
            data.createDate = rows.createDate;
            data.driverName = rows.driverName;
            data.refuseReason= rows.refuseReason;
            data.validFlag = rows.validFlag;
            Intent intent = new Intent(ToAllocateCarActivity.this,DriverTaskDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data",data);
            // "05" when the waiting tab is checked and "06" for the allocated tab, as set in
            // onCheckedChanged.
            intent.putExtra("flag",detailFlag);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    /**
     * 实现下来刷新,上拉加载更多
     */
    PullToRefreshBase.OnRefreshListener2 onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            //下拉刷新时清空数据并从第一页重新加载
            clearList = true;
            current = 1;
            getData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // Pull-up leaves clearList false, so processData appends the next page after the rows
            // already shown.
            current += 1;
            getData();
        }
    };

    /**
     * Starts on the waiting tab. urlFlag and detailFlag change together only in onCheckedChanged.
     */
    private int urlFlag = TOALLOCATE;
    private String detailFlag ="05";
    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            switch (checkedId){
                case R.id.rb_to_allocate_2:
                    urlFlag = TOALLOCATE;
                    detailFlag ="05";
                    break;
                case R.id.rb_to_allocate_3:
                    urlFlag = HASALLOCATE;
                    detailFlag ="06";
                    break;
                default:break;
            }
            //清空数据
            clearList = true;
            // Any checked change, including an unmatched id, reloads page 1 of whichever status is
            // now selected.
            current = 1;
            getData();
        }
    };
    private WaitDialog waitDialog;
    private int current = 1;  //默认加载第一页数据
    private String rowCount = "20"; //一页展示20条
    private List<ToAllocateBean.Rows> list = new ArrayList<>();     //调配任务列表数据
    @Override
    public void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_to_allocate);
        // Injection runs after setContentView so that the @ViewInject fields find their views in
        // the inflated layout.
        ViewUtils.inject(this);
        title.setText("车辆调配");
        waitDialog = new WaitDialog(this,android.R.style.Theme_Translucent_NoTitleBar);

    }

    @Override
    public void initData() {
        rg_to_allocate.setOnCheckedChangeListener(onCheckedChangeListener);
        //设置模式
        plv_to_allocate_car.setMode(PullToRefreshBase.Mode.BOTH);
        plv_to_allocate_car.setOnRefreshListener(onRefreshListener2);
        plv_to_allocate_car.setOnItemClickListener(onItemClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //每次进入刷新
        clearList = true;
        current = 1;
        getData();
    }

    /**
     * 请求服务器数据
     */
    private void getData() {
        String url = App.APPHOST + "/carApp/queryCarReservation";
        // Defaults to WAITING, so any urlFlag other than the two known values requests waiting
        // rows.
        String status = "WAITING";
        if (urlFlag == TOALLOCATE){
            status = "WAITING";
        }else if (urlFlag == HASALLOCATE){
            status = "CARSUCCESS";
        }
        waitDialog.show();
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        params.addBodyParameter("current",""+current);
        params.addBodyParameter("rowCount",rowCount); //一页20
        params.addBodyParameter("reservationStatus",status);//WAITING调配;CARSUCCESS已调配
        LogUtils.e("---"+url+"?current="+current+"&rowCount="+rowCount+"&reservationStatus="+status);
        // The final copy is captured by the callback and compared with requestSeq when the reply
        // arrives.
        final int seq = ++requestSeq;
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("待调配请求成功:" + responseInfo.result);
                // A superseded reply returns here without dismissing the dialog. The reply to the
                // newest request closes it in processData.
                if (seq != requestSeq) {
                    return;
                }
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("待调配请求失败:"+s);
                waitDialog.dismiss();
                Toast.makeText(ToAllocateCarActivity.this, "服务器异常,请重试", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void processData(String result) {
        // The list is emptied only when the reply arrives, not when the reload starts, so the old
        // rows stay on screen while the request is running.
        // The dialog and the refresh spinner are closed before parsing, so a parse exception
        // caught below cannot leave either of them showing.
        waitDialog.dismiss();
        plv_to_allocate_car.onRefreshComplete(); //消除加载更多
        try {
            bean = GsonUtil.jsonToBean(result,ToAllocateBean.class);
            // Only errorCode "1" counts as success. Any other code shows the server's msg and
            // leaves the list as it was, with clearList still set for the next successful reply.
            if ("1".equals(bean.errorCode)){
                if (clearList){
                    clearList = false;
                    list.clear();   //清空列表
                }
                //装载数据
                if ((bean.data != null) && (list.size() < bean.data.total)){
                    list.addAll(bean.data.rows);
                }
                // The empty label reflects the list after this merge. An empty first page shows
                // it, and a reply that adds nothing leaves the label as it was.
                if (list.size() == 0){
                    tv_to_allocate_nodata.setVisibility(View.VISIBLE);
                }else {
                    tv_to_allocate_nodata.setVisibility(View.GONE);
                }
                //list加载完毕以后,执行设配器
                toAllocateAdapter = new ToAllocateAdapter(this, list,urlFlag);
                plv_to_allocate_car.setAdapter(toAllocateAdapter);
            }else {
                Toast.makeText(this, bean.msg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * xUtils binds this method to the back button through the annotation, and pressing the button
     * finishes the activity.
     */
    @OnClick(R.id.back_btn)
    private void onClick(View v){
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }


}
