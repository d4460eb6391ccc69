/*
 * Lists cars or drivers for the caller to pick from, chosen by the "flag" extra ("0" for cars, "1"
 * for drivers), and returns the tapped entry in the "rd" extra. initData sets carInfo or
 * driverInfo, registers a local broadcast receiver and calls getData. getData fetches the whole
 * list in one request, and processData turns car rows into CarAllocateInfoBean.Data so both modes
 * share list and CarInfoAdapter. Search filters arrive as local broadcasts that store the filter
 * values, set search and reload. The search popup gets the car type and capacity maps built from
 * the last unfiltered load.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.CarInfoAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.CarAllocateInfoBean;
import com.quanotix.china.zhongjin.bean.CarInfoBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.Utils;
import com.quanotix.china.zhongjin.view.SearchCarPop;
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
import java.util.HashMap;
import java.util.List;

public class CarAllocateInfoActivity extends BaseActivity {

    private BroadcastReceiver receiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * Read once in initData; the item click checks it again to decide whether stopped cars are
     * rejected.
     */
    private String flag;
    private Intent intent;
    private Bundle bundle;
    private WaitDialog waitDialog;

    @ViewInject(R.id.title_car_info)
    private View title_car_info;

    /**
     * The car filter values from the last search broadcast; they are sent only while search is
     * true.
     */
    private String carNo;
    private String carType;
    private String pcount;

    /**
     * Driver filter values from the driver search broadcast, sent the same way as the car filters.
     */
    private String driverName;
    private String driverYear;
    private PopupWindow popupWindow;
    /**
     * Set from flag in initData, at most one of the two is true, and getData, processData and
     * showPop branch on them.
     */
    private boolean carInfo;
    private boolean driverInfo;

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.tv_car_info_t1)
    private TextView tv_car_info_t1;
    @ViewInject(R.id.tv_car_info_t2)
    private TextView tv_car_info_t2;
    @ViewInject(R.id.tv_car_info_t3)
    private TextView tv_car_info_t3;
    @ViewInject(R.id.tv_car_info_t4)
    private TextView tv_car_info_t4;

    @ViewInject(R.id.iv_nav_pop_car_allocateinfo)
    private ImageView ivSearch;
    @ViewInject(R.id.lv_car_info)
    private ListView lv_car_info;

    private CarAllocateInfoBean carAllocateInfoBean;
    private CarInfoBean carInfoBean;

    /**
     * True only between a filter broadcast and the next processData, which resets it. It decides
     * whether filter parameters are sent and whether the popup maps are rebuilt.
     */
    private boolean search = false;

    private CarInfoAdapter carInfoAdapter;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place so that
     * notifyDataSetChanged picks up the new rows.
     */
    private List<CarAllocateInfoBean.Data> list = new ArrayList<>();
    /**
     * Maps each code to its display text. HashMap.put overwrites repeated codes, so ten cars of
     * two types give two entries.
     */
    private HashMap<String, String> carTypeMap = new HashMap<>();
    private HashMap<String, String> personCountMap = new HashMap<>();


    @Override
    public void initView() {
        setContentView(R.layout.activity_car_info);
        ViewUtils.inject(this);
        ivSearch.setVisibility(View.VISIBLE);
        waitDialog=new WaitDialog(this,android.R.style.Theme_Translucent_NoTitleBar);
        // The listener is a field set when the object is built, so it already exists when initView
        // runs.
        lv_car_info.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void initData() {
        try {
            // getData sits outside this try, so it still runs if reading flag or registering the
            // receiver fails.
            flag = getIntent().getStringExtra("flag");
            LogUtils.e("flag:"+flag);
            if (flag.equals("0")){
                carInfo=true;
                title.setText("用车信息");
            }else if (flag.equals("1")){
                driverInfo=true;
                title.setText("司机信息");
                // Driver mode relabels the first two columns and hides the last two.
                tv_car_info_t1.setText("司机名称");
                tv_car_info_t2.setText("驾龄");
                tv_car_info_t3.setVisibility(View.GONE);
                tv_car_info_t4.setVisibility(View.GONE);
            }

            initReceiver();

        } catch (Exception e) {
        }

        getData();
    }

    private void getData() {
        waitDialog.show();

        String url = "";
        if (carInfo){
            url = App.APPHOST + "/carApp/queryCar";
        }else if (driverInfo){
            url = App.APPHOST + "/carApp/getCarDriverList";
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        // Page 1 with 10000 rows asks for the whole list at once; the screen does no paging.
        params.addBodyParameter("current","1");
        params.addBodyParameter("rowCount","10000");

        // Filter parameters are added only for a search-triggered reload.
        if (search){
            if (carInfo){
                params.addBodyParameter("carNo",carNo);
                params.addBodyParameter("carType",carType);
                params.addBodyParameter("personCount",pcount);
            }else if (driverInfo){
                params.addBodyParameter("driverName",driverName);
                params.addBodyParameter("driverYear",driverYear);
            }

        }

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        LogUtils.e("用车信息请求成功:" + info.result);
                        // processData dismisses the wait dialog on this path; a network failure
                        // instead closes the screen.
                        processData(info.result);
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        LogUtils.e("用车信息请求失败:" + msg);
                        waitDialog.dismiss();
                        Toast.makeText(CarAllocateInfoActivity.this,"请求失败,请稍后重试！",Toast.LENGTH_SHORT).show();
                        finish();

                    }
                });
    }

    private void processData(String json) {
        try {

            waitDialog.dismiss();
            // The list is cleared before parsing, so a failed parse leaves it empty, and the catch
            // refreshes the adapter to show that.
            list.clear();

            if (carInfo){
                carInfoBean = GsonUtil.jsonToBean(json,CarInfoBean.class);
                if (carInfoBean.data!=null){
                    for (CarInfoBean.Rows rows:carInfoBean.data.rows){
                        // Data is an inner class, so each instance needs an enclosing
                        // CarAllocateInfoBean.
                        CarAllocateInfoBean.Data data = new CarAllocateInfoBean().new Data();
                        data.id = rows.id;
                        data.carNo = rows.carNo;
                        data.carType = rows.carType;
                        data.carTypeStr = rows.carTypeStr;
                        data.personCount = rows.personCount;
                        data.personCountStr = rows.personCountStr;
                        data.status = rows.status;
                        list.add(data);
                    }
                }
            }else if (driverInfo){
                carAllocateInfoBean = GsonUtil.jsonToBean(json, CarAllocateInfoBean.class);
                if (carAllocateInfoBean.data!=null){
                    // The driver reply already has Data entries, so they are copied without
                    // conversion.
                    list.addAll(carAllocateInfoBean.data);
                }
            }

            // Filtered results do not rebuild the maps, so the popup's choices keep coming from
            // the full list.
            if (search){
                search = false;
            }else {
                carTypeMap.clear();
                personCountMap.clear();
                for (CarAllocateInfoBean.Data data:list){
                    carTypeMap.put(data.carType,data.carTypeStr);
                    personCountMap.put(data.personCount,data.personCountStr);
                }
            }

            // The first load creates the adapter with flag so it knows which columns to fill;
            // later loads only notify it.
            if (carInfoAdapter == null) {
                carInfoAdapter = new CarInfoAdapter(this, list, flag);
                lv_car_info.setAdapter(carInfoAdapter);
            } else {
                carInfoAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (carInfoAdapter != null) {
                carInfoAdapter.notifyDataSetChanged();
            }
            Toast.makeText(CarAllocateInfoActivity.this,"请求失败,请稍后重试！",Toast.LENGTH_SHORT).show();
        }
    }

    private void showPop() {

        // 1 selects the car search form and 2 the driver form; it stays 1 if neither mode is set.
        int type = 1;
        if (carInfo){
            type = 1;
        }else if (driverInfo){
            type = 2;
        }
        SearchCarPop pop = new SearchCarPop(this,this,carTypeMap,personCountMap,type);
        popupWindow = pop.initPop();
        // Element 0 of getScreenDispaly is used as the width, so the popup spans the screen below
        // the title bar.
        popupWindow.setWidth((int) Utils.getScreenDispaly(this)[0]);
        popupWindow.setAnimationStyle(R.style.PopSearchCarAnim);
        popupWindow.showAsDropDown(title_car_info);

    }

    /**
     * Both search actions go to one receiver, and either one triggers a reload.
     */
    private void initReceiver() {

        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("search_car_allocate_info_submit");
        filter.addAction("search_car_allocate_driver_info_submit");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    switch (intent.getAction()){
                        case "search_car_allocate_info_submit":
                            carNo = intent.getStringExtra("carNo");
                            carType = intent.getStringExtra("carType");
                            pcount = intent.getStringExtra("pcount");
                            break;

                        case "search_car_allocate_driver_info_submit":
                            driverName = intent.getStringExtra("driverName");
                            driverYear = intent.getStringExtra("driverYear");
                            break;
                    }

                } catch (Exception e) {
                }


                // This runs after the empty catch, so a reload happens even if reading the extras
                // failed.
                search=true;
                getData();
            }
        };
        broadcastManager.registerReceiver(receiver,filter);
    }

    @OnClick({R.id.back,R.id.iv_nav_pop_car_allocateinfo})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_nav_pop_car_allocateinfo:
                showPop();
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover the case where initData failed before the receiver was registered.
        if (broadcastManager != null && receiver != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }

    /**
     * Returns the tapped row in "rd", the key CarAllocateActivity reads. Cars use result code 0
     * and drivers 1, while the caller routes by request code.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtils.e("position:"+position);

            if (flag.equals("0")){
                // Only car rows with status "STOP" are refused; the screen stays open so another
                // car can be picked.
                if ("STOP".equals(list.get(position).status)){
                    Toast.makeText(CarAllocateInfoActivity.this,"该车已停用，请选择其他车辆！",Toast.LENGTH_SHORT).show();

                }else {
                    intent = new Intent();
                    bundle = new Bundle();
                    bundle.putSerializable("rd",list.get(position));
                    intent.putExtras(bundle);
                    if (carInfo){
                        setResult(0,intent);
                    }else if (driverInfo){
                        setResult(1,intent);
                    }
                    finish();
                }

            }else {
                // Driver rows have no status check, so any tapped driver is returned.
                intent = new Intent();
                bundle = new Bundle();
                bundle.putSerializable("rd",list.get(position));
                intent.putExtras(bundle);
                if (carInfo){
                    setResult(0,intent);
                }else if (driverInfo){
                    setResult(1,intent);
                }
                finish();
            }
        }
    };
}
