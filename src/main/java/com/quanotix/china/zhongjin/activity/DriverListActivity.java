/*
 * Shows the list of drivers fetched from the server and leads from it to driver details, phone
 * calls, a search popup and the booking, allocation and driver-task screens. Each onResume runs
 * getDriverList, which posts through xUtils with the app's shared cookie store; processDriverList
 * parses the reply, refills driverList and rebuilds the adapter. Local broadcasts registered in
 * initData drive searching and calling, and a search broadcast stores its filters so that only the
 * next request carries them. Two menus reach the same targets, an animated row of up to three text
 * buttons and a bottom popup, and both choose their labels from the car-manager check and the
 * saved isDriver flag.
 */
package com.quanotix.china.zhongjin.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.DriverListAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.DriverListBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.PermissionString;
import com.quanotix.china.zhongjin.util.PermissionUtil;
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

/**
 * Implements the permission callback so the result of the CALL_PHONE request made with code 2
 * comes back to onRequestPermissionsResult.
 */
public class DriverListActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback{
    @ViewInject(R.id.tv_driver_list_nodata)
    private TextView tvNoData;
    @ViewInject(R.id.title_driver_list)
    private View title_driver_list;
    @ViewInject(R.id.tv_driver_1)
    private TextView tv_driver_1;
    @ViewInject(R.id.tv_driver_2)
    private TextView tv_driver_2;
    @ViewInject(R.id.tv_driver_3)
    private TextView tv_driver_3;
    @ViewInject(R.id.iv_driver_more)
    private ImageView iv_driver_more;
    @ViewInject(R.id.iv_nav_pop_car_search)
    private ImageView iv_nav_pop_car_search;
    @ViewInject(R.id.iv_nav_pop_car_my)
    private ImageView iv_nav_pop_car_my;
    /**
     * Last animation loaded by setAnimation for the more icon; it is replaced on every toggle.
     */
    private Animation animation;
    private TranslateAnimation translateAnimation;
    private LinearInterpolator linearInterpolator;
    /**
     * Shared by several navigation paths, and each path assigns it just before starting the
     * activity.
     */
    private Intent intent;
    /**
     * True while the button row is open; setAnimation flips it, and the three row buttons clear it
     * before they collapse the row.
     */
    private boolean aniFlag;
    private String phone; // the number a confirmed call waits on while CALL_PHONE is asked for
    @ViewInject(R.id.rl_driver_list_root)
    private RelativeLayout rootView;
    /**
     * Bottom menu built once in initPopUpWindow; its dismiss listener restores the window alpha
     * that the btn_car_more click lowers.
     */
    private PopupWindow popMore;
    /**
     * Injected from the same view id as iv_nav_pop_car_search, so both fields hold the same
     * ImageView.
     */
    @ViewInject(R.id.iv_nav_pop_car_search)
    private ImageView ivSearch;
    private PopupWindow popupWindow;
    @ViewInject(R.id.lv_driver)
    private ListView mlistView;
    private DriverListAdapter driverListAdapter;
    private DriverListBean driverListBean;
    @ViewInject(R.id.tv_driver_nodata)
    private TextView noData;
    //每项actionBar耗时
    private int baseDuration = 120;
    private int visibleButtonCount; //设置显示的按钮个数
    /**
     * Read by each animation's end listener; when true, finished buttons are cleared and set GONE.
     */
    private boolean isResetAnim; //是否为收回动画
    private boolean isCarManager;//用车管理标识
    private boolean isDriver;//是否显示司机任务标识
    private BroadcastReceiver receiver;
    private LocalBroadcastManager localBroadcastManager;
    private WaitDialog waitDialog; //等待框
    //数据绑定
    @ViewInject(R.id.tv_title)
    private TextView title;
    @ViewInject(R.id.iv_back)
    private ImageView back;
    private String driverName;
    private String driverYear;
    /**
     * Kept as one list instance across refreshes; processDriverList clears and refills it, and the
     * item click listener indexes into it by position.
     */
    private List<DriverListBean.Data> driverList = new ArrayList<>();
    /**
     * One-shot flag: set by a search broadcast and cleared by the next getDriverList, so only that
     * single request is filtered.
     */
    private boolean search = false; //是否精确搜索
    //车辆类型数据
    private HashMap<String, String> carTypeMap = new HashMap<>();
    private HashMap<String, String> personCountMap = new HashMap<>();
    @Override
    public void initView() {
        // The layout must be set before ViewUtils.inject, because injection looks the annotated
        // ids up in the inflated views.
        setContentView(R.layout.activity_driver_list);
        ViewUtils.inject(this);
        title.setText("用车管理");
        ivSearch.setVisibility(View.VISIBLE);
        iv_nav_pop_car_my.setVisibility(View.VISIBLE);
        //初始化WaitDialog
        waitDialog = new WaitDialog(DriverListActivity.this,
                android.R.style.Theme_Translucent_NoTitleBar);
        mlistView.setOnItemClickListener(onItemClickListener);
        // The popup reads the user's roles only once here, so its labels stay as they were when
        // the screen was created.
        initPopUpWindow();
    }

    /**
     * Asks only when CALL_PHONE is not yet granted; if it is already granted this does nothing,
     * and the answer to a request arrives in onRequestPermissionsResult under code 2.
     */
    private void getPermission(){
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,PermissionString.CALL_PHONE, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // On a denial, the two saved flags tell a first denial apart from a "don't ask
                // again" denial.
                if (!PermissionUtil.vertifyPermission(grantResults)) {
                    // 判断是否勾选禁止后不再询问
                    boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.CALL_PHONE);
                    // A true rationale means the user denied without choosing "don't ask again";
                    // saving hasExp as 1 lets a later false rationale be read as a permanent
                    // denial.
                    if (showRequestPermission) {
                        SharedPreferencesUtil.saveStringData(this, "hasExp", "1");
                        new AlertDialog.Builder(this).setTitle("提示").setMessage("授权后才可拨打电话")
                                .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getPermission();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                    } else {
                        // With no rationale and hasExp set, the system will no longer show the
                        // request, so the app's settings page is opened instead; below API 23
                        // nothing happens.
                        String flag = SharedPreferencesUtil.getStringData(this, "hasExp", "0");
                        if (flag.equals("1")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, 1);// 自定义的code
                            }
                        } else {
                            // callphone_agree records that the user already tapped the authorize
                            // button once, so instead of asking again the user is sent to the
                            // settings page and the method returns.
                            String strAgree = SharedPreferencesUtil.getStringData(this,"callphone_agree","0");
                            if (strAgree.equals("1")) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, 1);// 自定义的code
                                }
                                return;
                            }
                            // First denial with no saved flags: explain why the permission is
                            // needed, and on authorize record the consent and request again.
                            new AlertDialog.Builder(this).setTitle("提示").setMessage("授权后才可拨打电话")
                                    .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SharedPreferencesUtil.saveStringData(DriverListActivity.this,"callphone_agree","1");
                                            getPermission();
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                        }
                    }
                } else {
                    // Granted: the call confirmed before the request is placed now; a screen
                    // made anew meanwhile has no number to call.
                    if (phone != null) {
                        Utils.callPhone(phone, this);
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching here reloads the list every time the screen returns to the front, for example
        // after coming back from DriverDetailActivity.
        getDriverList();
    }

    @Override
    public void initData() {
        // A failure while registering the receiver is only logged, so searching and calling stay
        // inactive while the list still loads.
        try {
            initReceiver();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void getDriverList() {
        // Dismissed again in processDriverList or onFailure, so every request ends with the dialog
        // closed.
        waitDialog.show();
        String url = App.APPHOST + "/carApp/getCarDriverList";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        // The flag is cleared before sending, so a search for a name and year posts both body
        // parameters, while the next onResume fetch posts none and shows the full list again.
        if (search) {
            search = false;
            params.addBodyParameter("driverName", driverName);
            params.addBodyParameter("driverYear", driverYear);
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("司机列表请求成功:" + responseInfo.result);
                //进行解析
                processDriverList(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("司机列表请求失败:" + s);
                waitDialog.dismiss();
                Toast.makeText(DriverListActivity.this,"服务器异常,请稍后重试!",Toast.LENGTH_SHORT).show();
                // A failed request closes the screen after the toast rather than leaving an empty
                // list.
                DriverListActivity.this.finish();
            }
        });
    }

    private void processDriverList(String result) {
        // Dismissed first so the dialog also closes when parsing throws and the catch block
        // finishes the activity.
        waitDialog.dismiss();
        try {
            // Any exception while parsing or while reading the bean is caught below, shows the
            // server-error toast and closes the screen.
            driverListBean = GsonUtil.jsonToBean(result, DriverListBean.class);
            driverList.clear();
            // Null or empty data leaves driverList empty, which shows the no-data text.
            if (driverListBean.data != null && driverListBean.data.size()>0)
                driverList.addAll(driverListBean.data);
            if (driverList.size() > 0)
                tvNoData.setVisibility(View.GONE);
            else
                tvNoData.setVisibility(View.VISIBLE);
            // A new adapter is created on each load, over the same list instance.
            driverListAdapter =new DriverListAdapter(this,driverList);
            mlistView.setAdapter(driverListAdapter);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this,"服务器异常,请稍后重试!",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent inside this app's process reach the
     * receiver; it is unregistered in onDestroy.
     */
    private void initReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("search_driver_list_submit");
        filter.addAction("call_driver");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "search_driver_list_submit":
                        // Acts only when the global App.searchDriver flag is set, and clears that
                        // flag, so one submit triggers one search even if the broadcast reaches
                        // the receiver again.
                        if (App.searchDriver) {
                            App.searchDriver = false;
                            LogUtils.e(intent.getStringExtra("driverName")+" -- "+intent.getStringExtra("driverYear"));
                            driverName = intent.getStringExtra("driverName");
                            driverYear = intent.getStringExtra("driverYear");
                            search = true;
                            getDriverList();
                        }
                        break;
                    case "call_driver":
                        //拨打电话
                        getPermission();
                        phone = intent.getStringExtra("phone");
                        Utils.callPhone(phone,DriverListActivity.this);
                        break;
                    default:
                        break;
                }
            }
        };
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    /**
     * The position indexes driverList, and the item travels to DriverDetailActivity as a
     * Serializable extra under "data", so DriverListBean.Data must implement Serializable.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtils.e("position:"+position);
            Intent intent = new Intent(DriverListActivity.this,DriverDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data",driverList.get(position));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    /**
     * Builds a fresh SearchCarPop on every open, sizes it to the first value from
     * Utils.getScreenDispaly and drops it below the title bar; the last argument 3 is passed
     * unchanged to SearchCarPop.
     */
    private void showPop() {
        SearchCarPop pop = new SearchCarPop(this,this,carTypeMap,personCountMap,3);
        popupWindow = pop.initPop();
        popupWindow.setWidth((int)Utils.getScreenDispaly(this)[0]);
        popupWindow.setAnimationStyle(R.style.PopSearchCarAnim);
        popupWindow.showAsDropDown(title_driver_list);
    }

    /**
     * xUtils binds these ids to this method; btn_car_more has no field and is reached only through
     * this binding.
     */
    @OnClick({R.id.iv_back, R.id.btn_car_more, R.id.iv_driver_more, R.id.tv_driver_1, R.id.tv_driver_2,
              R.id.tv_driver_3,R.id.iv_nav_pop_car_my,R.id.iv_nav_pop_car_search})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_nav_pop_car_my: {
                Intent intent = new Intent(this,MyCarActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.iv_nav_pop_car_search:
                showPop();
                break;
            case R.id.btn_car_more:
                // Dims the window to 0.8 alpha while the bottom menu is open; onDismissListener
                // sets it back to 1.
                popMore.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                Utils.setBackGroiundAlpha(0.8f,this);
                break;
            case R.id.iv_driver_more:
                setAnimation();
                break;
            case R.id.tv_driver_1:
                // Each row button first collapses the row and clears aniFlag, so the next tap on
                // the more icon opens it again.
                aniFlag = false;
                resetAnim();
                intent = new Intent(this, BookCarActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_driver_2:
                aniFlag = false;
                resetAnim();
                // The label decides the target: "调配" is set by startAnim only for a car manager
                // who is not a driver, and any other label leads to the driver tasks.
                if (tv_driver_2.getText().toString().equals("调配")){
                    intent = new Intent(this, ToAllocateCarActivity.class);
                    startActivity(intent);
                }else {
                    goToDriver();
                }
                break;
            case R.id.tv_driver_3:
                aniFlag = false;
                resetAnim();
                goToDriver();
                break;
            default:
                break;
        }
    }

    private void goToDriver() {
        intent = new Intent(this, DriverTaskActivity.class);
        startActivity(intent);
    }

    /**
     * Toggles the row: when it is open, collapse it and load car_more_out; otherwise expand it and
     * load car_more_in. fillAfter keeps the icon in its end state.
     */
    private void setAnimation() {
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
        iv_driver_more.startAnimation(animation);
    }

    /**
     * The roles are read again on every expand, so the row follows the current car-manager check
     * and isDriver preference.
     */
    private void startAnim() {
        isResetAnim = false;
        LogUtils.e("startAnimation");
        tv_driver_1.setVisibility(View.VISIBLE);
        isCarManager = SqlUtil.getInstance().isCarManager();
        isDriver = SharedPreferencesUtil.getStringData(this, "isDriver", "NO").equals("YES");
        // Both roles give three buttons, one role gives two with tv_driver_2 relabelled, and no
        // role gives tv_driver_1 alone; tv_driver_3 is made visible only in the first case.
        if (isCarManager && isDriver) {//能调配用车,同时还是司机
            tv_driver_2.setVisibility(View.VISIBLE);
            tv_driver_3.setVisibility(View.VISIBLE);
            visibleButtonCount = 3;
        } else {
            visibleButtonCount = 2;
            if (isCarManager) {//只能调配用车
                tv_driver_2.setVisibility(View.VISIBLE);
                tv_driver_2.setText("调配");
            } else if (isDriver) {//只是司机
                tv_driver_2.setVisibility(View.VISIBLE);
                tv_driver_2.setText("司机");
            } else {
                visibleButtonCount = 1;
            }
        }
        // Each button slides up from 180, 360 or 540 px below its place to 0, over 120, 240 or 360
        // ms, so farther buttons travel longer at the same speed.
        transAnim(tv_driver_1, 0f, 0, 180f, 0, baseDuration);
        transAnim(tv_driver_2, 0f, 0, 360f, 0, baseDuration * 2);
        transAnim(tv_driver_3, 0f, 0, 540f, 0, baseDuration * 3);
        LogUtils.e("isCarManager:" + isCarManager);
        LogUtils.e("isDriver:" + isDriver);
    }

    /**
     * Reverses the slide: tv_driver_3 takes 120 ms, while tv_driver_2 and tv_driver_1 take 120
     * times (count minus one) and 120 times count; with two buttons that is 120 ms and 240 ms, and
     * with one button tv_driver_2 gets 0 ms and tv_driver_1 120 ms.
     */
    private void resetAnim() {
        isResetAnim = true;
        LogUtils.e("resetAnimation");
        transAnim(tv_driver_3, 0f, 0, 0, 540f, baseDuration);
        transAnim(tv_driver_2, 0f, 0, 0, 360f, baseDuration * (visibleButtonCount - 1));
        transAnim(tv_driver_1, 0f, 0, 0, 180f, baseDuration * visibleButtonCount);
    }

    /**
     * Each call creates a new TranslateAnimation in the shared field; fillAfter keeps the view at
     * its end offset until the animation is cleared.
     */
    private void transAnim(final TextView view, float fx, float tx, float fy, float ty, int duration) {
        translateAnimation = new TranslateAnimation(fx, tx, fy, ty);
        translateAnimation.setDuration(duration);
        translateAnimation.setFillAfter(true);
        translateAnimation.setRepeatCount(0);
        view.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtils.e("onAnimationEnd");
                // The flag is read when the animation ends, not when it starts, so expanding
                // during a collapse sets it false and the buttons stay visible.
                if (isResetAnim) {
                    LogUtils.e("gone");
                    // The animation is cleared first because fillAfter would otherwise keep
                    // drawing the end transform; the view is then hidden.
                    view.clearAnimation();
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Applies the same role rules as startAnim, with longer labels, to the bottom menu; a user
     * with neither role sees only the first entry and cancel.
     */
    private void initPopUpWindow() {
        View v = View.inflate(this, R.layout.pop_car_manager, null);
        TextView tv_car_manager_cancel = (TextView) v.findViewById(R.id.tv_car_manager_cancel);
        final TextView tv_car_manager_1 = (TextView) v.findViewById(R.id.tv_car_manager_1);
        final TextView tv_car_manager_2 = (TextView) v.findViewById(R.id.tv_car_manager_2);
        View view_car_manager_line2 = (View) v.findViewById(R.id.view_car_manager_line2);
        final TextView tv_car_manager_3 = (TextView)v.findViewById(R.id.tv_car_manager_3);
        isCarManager = SqlUtil.getInstance().isCarManager();
        isDriver = SharedPreferencesUtil.getStringData(this, "isDriver", "NO").equals("YES");
        if (isCarManager && isDriver) {
            tv_car_manager_2.setVisibility(View.VISIBLE);
            tv_car_manager_3.setVisibility(View.VISIBLE);
            view_car_manager_line2.setVisibility(View.VISIBLE);
        } else {
            if (isCarManager) {
                tv_car_manager_2.setVisibility(View.VISIBLE);
                tv_car_manager_2.setText("车辆调配");
            } else if (isDriver) {
                tv_car_manager_2.setVisibility(View.VISIBLE);
                tv_car_manager_2.setText("司机任务");
            }
        }
        tv_car_manager_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popMore.dismiss();
            }
        });
        tv_car_manager_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popMore.dismiss();
                intent = new Intent(DriverListActivity.this, BookCarActivity.class);
                startActivity(intent);
            }
        });
        tv_car_manager_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popMore.dismiss();
                // As in the row, the label chooses the target: "车辆调配" means car allocation, and
                // anything else goes to driver tasks.
                if (tv_car_manager_2.getText().toString().equals("车辆调配")){
                    intent = new Intent(DriverListActivity.this, ToAllocateCarActivity.class);
                    startActivity(intent);
                }else {
                    goToDriver();
                }
            }
        });
        tv_car_manager_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popMore.dismiss();
                goToDriver();
            }
        });
        // Created focusable, and with a transparent background and outside touch enabled, so a
        // touch outside the menu or the back key dismisses it.
        popMore = new PopupWindow(v, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popMore.setBackgroundDrawable(new ColorDrawable(0));
        popMore.setOutsideTouchable(true);
        popMore.setOnDismissListener(onDismissListener);
    }

    /**
     * Runs on every dismissal, whether from an entry, cancel or an outside touch, so the dim from
     * btn_car_more never stays behind.
     */
    PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            Utils.setBackGroiundAlpha(1,DriverListActivity.this);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.e("onDestroy");
        // Either field can still be null because initReceiver runs inside a try block in initData
        // and may fail before registering.
        if (localBroadcastManager != null && receiver != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }
    }

}
