/*
 * Shows a driver list on start and lets the user filter a car list through a search popup whose
 * submit arrives as a local broadcast, plus an animated fan of action buttons. initView inflates
 * and injects the views, and initData registers the broadcast receiver and then requests the
 * drivers. The receiver stores the four filter fields and calls getData, whose response replaces
 * the list adapter. The filter fields are shared by getData, the receiver, the title-more click
 * and onBackPressed, and all-empty fields mean an unfiltered query. aniFlag, isResetAnim and
 * visibleButtonCount link setAnimation, startAnim, resetAnim and transAnim so the buttons slide in
 * and back out in matching order.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.CarListAdapter;
import com.quanotix.china.zhongjin.adapter.DriverListAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.CarListBean;
import com.quanotix.china.zhongjin.bean.DriverListBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.quanotix.china.zhongjin.util.SqlUtil;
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

public class CarActivity extends BaseActivity {
    @ViewInject(R.id.nav_car)
    private View nav;

    @ViewInject(R.id.tv_car_nodata)
    private TextView nodata;

    @ViewInject(R.id.lv_car)
    private ListView mlistView;

    @ViewInject(R.id.iv_car_more)
    private ImageView iv_car_more;

    @ViewInject(R.id.iv_nav_pop_car_search)
    private ImageView ivSearch;

    @ViewInject(R.id.iv_nav_pop_car_my)
    private ImageView ivMy;

    @ViewInject(R.id.btn_car_more)
    private Button btn_car_more;

    @ViewInject(R.id.btn_car_list_order)
    private Button btnListOrder;

    @ViewInject(R.id.tv_car_1)
    private TextView tv_car_1;

    @ViewInject(R.id.tv_car_2)
    private TextView tv_car_2;

    @ViewInject(R.id.tv_car_3)
    private TextView tv_car_3;

    @ViewInject(R.id.rl_car_root)
    private RelativeLayout rootView;

    @ViewInject(R.id.back)
    private ImageView back;

    @ViewInject(R.id.title_tv)
    private TextView title;

    @ViewInject(R.id.title_more_tv)
    private TextView tvRight;

    private LinearInterpolator linearInterpolator;

    private Animation animation;

    private TranslateAnimation translateAnimation;

    /**
     * True while the button fan is expanded; setAnimation reads it to choose between expanding and
     * collapsing.
     */
    private boolean aniFlag;//切换动画

    /**
     * Read by transAnim's end listener at the moment each animation ends, so buttons are hidden
     * only after a collapse.
     */
    private boolean isResetAnim;//重置动画

    private Intent intent;

    /**
     * Set by startAnim to 1, 2 or 3 according to the user's roles; resetAnim uses it to stagger
     * the collapse durations.
     */
    private int visibleButtonCount;

    /**
     * Step length in milliseconds; the n-th button slides over n × 120 ms.
     */
    private int baseDuration = 120;

    private boolean isDriver;

    private boolean isCarManager;

    private WaitDialog waitDialog;

    private LocalBroadcastManager broadcastManager;

    private BroadcastReceiver receiver;

    /**
     * Filter values sent by getData; they are null at first, and null or empty means no filter for
     * that field.
     */
    private String carNo;
    private String carType;
    private String pcount;
    private String status;

    private CarListAdapter adapter;

    private CarListBean bean;

    private PopupWindow popupWindow;

    /**
     * Only onBackPressed sets this, so from then on processData clears the list before parsing.
     */
    private boolean canClear = false;//查询结束后是否清除list集合

    private List<DriverListBean.Data> driverList = new ArrayList<>();//司机列表

    private DriverListBean driverListBean;

    private DriverListAdapter driverListAdapter;

    private List<CarListBean.Item> itemList = new ArrayList<>();

    private List<String> carNoList = new ArrayList<>();

    /**
     * Map a car-type code to its display label, and likewise for person count; SearchCarPop
     * receives both to offer choices. They stay empty until an unfiltered getData succeeds.
     */
    private HashMap<String,String> carTypeMap = new HashMap<>();

    private HashMap<String,String> personCountMap = new HashMap<>();

    @Override
    public void initView() {
        // The layout must be set before ViewUtils.inject, which binds the annotated fields to
        // views by id in that layout.
        setContentView(R.layout.activity_car);

        ViewUtils.inject(this);

        title.setText("司机列表");
        ivSearch.setVisibility(View.VISIBLE);
        ivMy.setVisibility(View.VISIBLE);

        // Created here because getDriverList and getData both show it before their requests.
        waitDialog = new WaitDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public void initData() {
        // The receiver is registered once here and unregistered in onDestroy.
        initReceiver();

        getDriverList();
    }

    /**
     * 获取司机列表
     */
    private void getDriverList() {
        // Dismissed either by onFailure below or at the start of processDriverList, so it closes
        // on both paths.
        waitDialog.show();

        String url = App.APPHOST + "/carApp/getCarDriverList";

        HttpUtils httpUtils = new HttpUtils();
        // Using the app-wide cookie store sends the session cookies with this request.
        httpUtils.configCookieStore(App.cookieStore);

        RequestParams params = new RequestParams();

        // The request carries no body parameters; it relies only on the session cookies.
        httpUtils.send(HttpRequest.HttpMethod.POST, url,  new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("司机列表请求成功:" + responseInfo.result);

                processDriverList(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("司机列表请求失败:" + s);

                waitDialog.dismiss();
            }
        });
    }

    /**
     * 处理司机列表
     *
     * @param result
     */
    private void processDriverList(String result) {
        // If parsing fails or the bean is null, the catch shows a toast and closes the screen.
        waitDialog.dismiss();

        try {
            driverListBean = GsonUtil.jsonToBean(result, DriverListBean.class);

            // Null or empty data leaves driverList unchanged, but the adapter is still attached,
            // so the list just shows no rows.
            if (driverListBean.data != null && driverListBean.data.size() > 0) {
                driverList.addAll(driverListBean.data);
            }

            driverListAdapter = new DriverListAdapter(this, driverList);

            // No item click listener is attached here; processData is the only place that sets
            // one, so driver rows have no click action.
            mlistView.setAdapter(driverListAdapter);
        } catch (Exception ex) {
            ex.printStackTrace();

            Toast.makeText(this, "服务器异常,请稍后重试!", Toast.LENGTH_SHORT).show();

            finish();
        }
    }

    /**
     * 获取车辆列表
     */
    private void getData() {
        waitDialog.show();

        String url = App.APPHOST + "/carApp/queryCar.json";

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);

        RequestParams params = new RequestParams();
        // Empty strings are sent as they are; the server receives all four keys on every query.
        params.addBodyParameter("carNo", carNo);
        params.addBodyParameter("carType", carType);
        params.addBodyParameter("personCount", pcount);
        params.addBodyParameter("status", status);

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,  new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("获取车辆列表成功:" + responseInfo.result);

                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("获取车辆列表失败:" + msg);

                waitDialog.dismiss();

                Toast.makeText(CarActivity.this, "请求失败,请稍后重试!", Toast.LENGTH_SHORT).show();

                // A failed car query closes the screen rather than keeping the driver list.
                CarActivity.this.finish();
            }
        });
    }

    /**
     * 处理数据
     * @param result
     */
    private void processData(String result) {
        waitDialog.dismiss();

        try {
            // Clears the list before parsing, so a parse failure after a back-press reset still
            // leaves it empty.
            if (canClear) {
                itemList.clear();
            }

            bean = GsonUtil.jsonToBean(result, CarListBean.class);

            // "1" marks success; any other code shows the server's message and keeps the current
            // list and adapter. A null errorCode throws and goes to the catch, which finishes.
            if (bean.errorCode.equals("1")) {
                if (isSearch) {
                    isSearch = false;
                }

                // Each successful response replaces the list instead of appending to it.
                itemList.clear();
                carNoList.clear();

                // A null data block shows the empty-state text, and the adapter below is still
                // rebuilt over the now-empty list.
                if (bean.data == null) {
                    nodata.setVisibility(View.VISIBLE);
                } else {
                    nodata.setVisibility(View.GONE);

                    itemList.addAll(bean.data.rows);

                    // Only an unfiltered result refreshes the popup's choices. With a filtered
                    // result the maps would shrink to the matching rows, so the maps are left as
                    // they were.
                    if (TextUtils.isEmpty(carNo) && TextUtils.isEmpty(carType) &&
                            TextUtils.isEmpty(pcount) && TextUtils.isEmpty(status)) {//都没有值表示没有下拉查询

                        carTypeMap.clear();
                        personCountMap.clear();

                        for (CarListBean.Item item : bean.data.rows) {
                            // Rows sharing a code overwrite each other; if two rows have carType
                            // "A", the later row's label is kept.
                            carTypeMap.put(item.carType, item.carTypeStr);
                            personCountMap.put(item.personCount, item.personCountStr);
                        }


                    }
                }

                // A new adapter is built on each response instead of notifying the old one.
                adapter = new CarListAdapter(this, this, itemList);

                mlistView.setAdapter(adapter);
                mlistView.setOnItemClickListener(onItemClickListener);
            } else {
                Toast.makeText(this, bean.msg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            LogUtils.e("error:" + ex.getMessage());

            Toast.makeText(this, "服务器异常，请稍后重试!", Toast.LENGTH_SHORT).show();

            finish();
        }
    }

    /**
     * item点击事件
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtils.e("itemId:" + id);

            Intent intent = new Intent(CarActivity.this, CarDetailActivity.class);
            // position indexes itemList directly; this holds because the adapter was built over
            // the same list.
            intent.putExtra("id", itemList.get(position).id);
            intent.putExtra("carName", itemList.get(position).carTypeStr);
            intent.putExtra("carStatus", itemList.get(position).status);
            intent.putExtra("carPcount", itemList.get(position).personCountStr);
            intent.putExtra("carNo", itemList.get(position).carNo);
            intent.putExtra("carType", itemList.get(position).carType);
            intent.putExtra("carOther", itemList.get(position).memo);
            startActivity(intent);
        }
    };

    /**
     * 显示查询popupwindow
     */
    private void showPop() {
        // A new popup is built on each tap from the current maps, so it reflects the last
        // unfiltered query.
        SearchCarPop pop = new SearchCarPop(this, this, carTypeMap, personCountMap);
        popupWindow = pop.initPop();
        // Element 0 of the display size is used as the width, so the popup spans the screen
        // horizontally below the nav bar.
        popupWindow.setWidth((int) Utils.getScreenDispaly(this)[0]);
        popupWindow.setAnimationStyle(R.style.PopSearchCarAnim);
        popupWindow.showAsDropDown(nav);
    }

    private boolean isSearch = false;

    /**
     * 初始化广播
     */
    private void initReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("search_car_pop_submit");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Marks a search as active, so the next back press resets the filters instead of
                // leaving.
                App.searchStatus = true;

                isSearch = true;

                // An extra that is missing comes back as null, which processData's
                // TextUtils.isEmpty checks treat as no filter.
                carNo = intent.getStringExtra("carNo");
                carType = intent.getStringExtra("carType");
                pcount = intent.getStringExtra("pcount");
                status = intent.getStringExtra("status");

                getData();
            }
        };

        broadcastManager.registerReceiver(receiver, filter);
    }

    private void resetNav() {
    }

    @OnClick({R.id.back, R.id.title_tv, R.id.iv_car_more, R.id.title_more_tv, R.id.btn_car_more,
            R.id.iv_nav_pop_car_search, R.id.iv_nav_pop_car_my, R.id.tv_car_1, R.id.tv_car_2, R.id.tv_car_3, R.id.btn_car_list_order})
    private void onClick(View v) {
        // Bound ids without a case here, such as btn_car_more and btn_car_list_order, do nothing
        // when tapped.
        switch (v.getId()) {

            case R.id.iv_nav_pop_car_search:
                showPop();
                break;

            case R.id.back:
                finish();
                break;

            case R.id.title_tv:
                //跳转至调配
                Intent ii = new Intent(CarActivity.this, ToAllocateCarActivity.class);
                startActivity(ii);
                break;

            // Restores the search icons, clears all filters and runs an unfiltered query, which
            // also rebuilds the popup maps.
            case R.id.title_more_tv:
                ivSearch.setVisibility(View.VISIBLE);
                ivMy.setVisibility(View.VISIBLE);
                tvRight.setVisibility(View.GONE);

                carNo = "";
                carType = "";
                pcount = "";
                status = "";

                getData();

                break;

            case R.id.iv_car_more:
                setAnimation();
                break;

            case R.id.tv_car_1:
                // Collapses the fan before leaving, so the buttons are hidden on return.
                resetAnim();

                intent = new Intent(this, BookCarActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_car_2:
                resetAnim();

                // The label set in startAnim decides the target; with both roles tv_car_2 keeps
                // its layout text and goes to the driver screen.
                if (tv_car_2.getText().toString().equals("调配")) {
                    intent = new Intent(this, ToAllocateCarActivity.class);
                    startActivity(intent);
                } else {
                    goToDriver();
                }
                break;

            case R.id.tv_car_3:
                resetAnim();

                goToDriver();
                break;

            case R.id.iv_nav_pop_car_my:
                Utils.gotoActivity(this, MyCarActivity.class);
                break;
        }
    }

    private void goToDriver() {
        //跳转至司机
        intent = new Intent(this, DriverTaskActivity.class);
        startActivity(intent);
    }

    /**
     * 设置动画效果
     */
    private void setAnimation() {
        // The toggle flips aniFlag and plays the matching out or in animation on the more icon;
        // fillAfter keeps the icon in its end state.
        if (aniFlag) {
            aniFlag = false;

            resetAnim();

            animation = AnimationUtils.loadAnimation(this, R.anim.car_more_out);
        } else {
            aniFlag = true;

            startAnim();

            animation = AnimationUtils.loadAnimation(this, R.anim.car_more_in);
        }

        linearInterpolator = new LinearInterpolator();
        animation.setInterpolator(linearInterpolator);
        animation.setFillAfter(true);
        iv_car_more.startAnimation(animation);
    }

    /**
     * 开始动画
     */
    private void startAnim() {
        // Cleared first so the end listeners of these slide-in animations leave the buttons
        // visible.
        isResetAnim = false;

            LogUtils.e("startAnimation");

            tv_car_1.setVisibility(View.VISIBLE);

            // Roles are read on each expand, so a change in the stored roles shows on the next
            // tap.
            isCarManager = SqlUtil.getInstance().isCarManager();
            isDriver = SharedPreferencesUtil.getStringData(this, "isDriver", "NO").equals("YES");

            // Both roles give three buttons. Car manager alone relabels tv_car_2 "调配" and driver
            // alone relabels it "司机", each giving two. Neither role leaves only tv_car_1, with a
            // count of 1.
            if (isCarManager && isDriver) {//调度&司机
                tv_car_2.setVisibility(View.VISIBLE);
                tv_car_3.setVisibility(View.VISIBLE);

                visibleButtonCount = 3;
            } else {//调度||司机
                visibleButtonCount = 2;

                if (isCarManager) {
                    tv_car_2.setVisibility(View.VISIBLE);
                    tv_car_2.setText("调配");
                } else {
                    if (isDriver) {
                        tv_car_2.setVisibility(View.VISIBLE);
                        tv_car_2.setText("司机");
                    } else {
                        visibleButtonCount = 1;
                    }
                }
            }

            // Each button starts 180, 360 or 540 px below its place and moves up to it in 120, 240
            // or 360 ms, so the farther ones take longer.
            transAnim(tv_car_1, 0, 0, 180, 0, baseDuration);
            transAnim(tv_car_2, 0, 0, 360, 0, baseDuration * 2);
            transAnim(tv_car_3, 0, 0, 540, 0, baseDuration * 3);

        LogUtils.e("isCarManager:" + isCarManager);
        LogUtils.e("isDriver:" + isDriver);
    }

    /**
     * 重置动画
     */
    private void resetAnim() {
        isResetAnim = true;
        aniFlag = false;

        LogUtils.e("resetAnimation");

        // Reverse of startAnim with the durations shifted by the visible count. With 3 buttons:
        // tv_car_3 takes 120 ms, tv_car_2 240 ms and tv_car_1 360 ms. With 2: 120, 120 and 240 ms.
        // With 1: tv_car_2 gets 0 ms and tv_car_1 120 ms.
        transAnim(tv_car_3, 0, 0, 0, 540, baseDuration);
        transAnim(tv_car_2, 0, 0, 0, 360, baseDuration * (visibleButtonCount - 1));
        transAnim(tv_car_1, 0, 0, 0, 180, baseDuration * visibleButtonCount);
    }

    /**
     * 开始动画
     * @param view
     * @param fx
     * @param tx
     * @param fy
     * @param ty
     * @param duration
     */
    private void transAnim(final TextView view, float fx, float tx, float fy, float ty, int duration) {
        // The four-float constructor takes absolute pixel deltas from the view's laid-out
        // position.
        translateAnimation = new TranslateAnimation(fx, tx, fy, ty);

        translateAnimation.setDuration(duration);
        translateAnimation.setFillAfter(true);//设置动画结束后保持
        translateAnimation.setRepeatCount(0);//设置动画重复次数

        view.startAnimation(translateAnimation);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtils.e("onAnimationEnd");
                // The flag is read when the animation ends, not when it starts. If the user
                // expands again before a collapse finishes, the flag is false and the buttons stay
                // visible.
                if (isResetAnim) {
                    LogUtils.e("gone");
                    // fillAfter keeps the translated drawing, so the animation is cleared before
                    // the view is hidden; otherwise the held transform would stay attached.
                    view.clearAnimation();
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // While a search is active, back runs an unfiltered query and clears the list first
        // instead of closing. A second back press then leaves normally.
        if (App.searchStatus) {
            App.searchStatus = false;

            canClear = true;

            carNo = "";
            carType = "";
            pcount = "";
            status = "";

            getData();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Guards the case where the activity is destroyed before initData registered the receiver.
        if (broadcastManager != null && receiver != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
        super.onDestroy();

        LogUtils.e("onDestroy");
    }
}
