/*
 * Shows today's attendance record and lets the user sign in or sign out at the current location.
 * initData reads the cached address and userId, then either asks for coarse location permission or
 * starts location updates and fetches the sign status. The permission result and the return from
 * app settings lead back to the same pair of calls. getData posts the userId, processData parses
 * the reply into bean, fills the sign-in and sign-out panels, stores pending explanation ids and
 * starts a one-second clock driven by the server time. The sign button cancels any pending status
 * request, calls sign, and every sign reply triggers a fresh getData.
 */
package com.quanotix.china.zhongjin.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.AttendanceBean;
import com.quanotix.china.zhongjin.bean.ResultBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.PermissionString;
import com.quanotix.china.zhongjin.util.PermissionUtil;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.quanotix.china.zhongjin.util.Utils;
import com.quanotix.china.zhongjin.view.WaitDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 签到
 */
public class AttendanceActivity extends BaseActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback {
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.back)
    private ImageView back;
    // 签到时间状态
    @ViewInject(R.id.tv_attendance_sign_state)
    private TextView tv_attendance_sign_state;
    // 签到时间
    @ViewInject(R.id.tv_attendance_sign_time)
    private TextView tv_attendance_sign_time;
    // 当前所在位置提示
    @ViewInject(R.id.tv_attendance_location)
    private TextView tv_attendance_location;
    // 日期
    @ViewInject(R.id.tv_attendance_time_date)
    private TextView tv_attendance_time_date;
    // 工作班次
    @ViewInject(R.id.tv_attendance_time_worktime)
    private TextView tv_attendance_time_worktime;
    // 已签到阴影区
    @ViewInject(R.id.rl_attendance_signin)
    private RelativeLayout rl_attendance_signin;
    // 已签退阴影区
    @ViewInject(R.id.rl_attendance_signout)
    private RelativeLayout rl_attendance_signout;
    // 签到时间
    @ViewInject(R.id.tv_attendance_signin_time)
    private TextView tv_attendance_signin_time;
    // 签退时间
    @ViewInject(R.id.tv_attendance_signout_time)
    private TextView tv_attendance_signout_time;
    // 签到投诉
    @ViewInject(R.id.tv_attendance_signin_cp)
    private TextView tv_attendance_signin_cp;
    // 签退投诉
    @ViewInject(R.id.tv_attendance_signout_cp)
    private TextView tv_attendance_signout_cp;
    // 签到情况
    @ViewInject(R.id.tv_attendance_signin_info)
    private TextView tv_attendance_signin_info;
    // 签退情况
    @ViewInject(R.id.tv_attendance_signout_info)
    private TextView tv_attendance_signout_info;
    // 签到方式
    @ViewInject(R.id.iv_attendance_signintype)
    private ImageView iv_attendance_signintype;
    // 签退方式
    @ViewInject(R.id.iv_attendance_signouttype)
    private ImageView iv_attendance_signouttype;
    // 签到方式
    @ViewInject(R.id.tv_attendance_signintype)
    private TextView tv_attendance_signintype;
    // 签退方式
    @ViewInject(R.id.tv_attendance_signouttype)
    private TextView tv_attendance_signouttype;
    // 签到签退按钮
    @ViewInject(R.id.rl_attendance_sign)
    private RelativeLayout rl_attendance_sign;

    /**
     * Made unclickable by sign() while a sign request is in flight, and clickable again in both of
     * its callbacks.
     */
    @ViewInject(R.id.btn_sign)
    private Button btn_sign;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult. The return from the
     * settings screen is matched separately in onActivityResult, using a literal 1.
     */
    private final static int LOCATION_REQUEST_CODE = 1; // 定位权限请求

    /**
     * Built in getAddress. onDestroy stops and destroys the client only when it is non-null, so a
     * screen that never got permission has nothing to release.
     */
    public AMapLocationClientOption mLocationOption = null;
    public AMapLocationClient mLocationClient = null;
    /**
     * Read from preferences in initData and sent as the only body parameter of the status request.
     * It stays null when nothing was stored under "userId".
     */
    private String userId;
    // 签到/签退
    private String type = "";
    // 所在位置
    private String address;
    private String userLocation = "";
    /**
     * Reused for every navigation in onClick and rebuilt on each tap, so no extras carry over
     * between launches.
     */
    private Intent intent;
    private Bundle bundle;
    //圆圈
    @ViewInject(R.id.line_attendance_signin)
    private View line_attendance_signin;
    @ViewInject(R.id.line_attendance_signout)
    private View line_attendance_signout;
    //请求考勤数据的返回数据
    private AttendanceBean bean;
    /**
     * Set by getData and cleared in its success callback. onClick cancels it before signing, so a
     * status reply still pending is dropped when a sign request starts.
     */
    private HttpHandler httpHandler;

    /**
     * Created in initView. getData shows it, and processData or the failure callback dismisses it,
     * so getData must not run before initView.
     */
    private WaitDialog waitDialog;
    /**
     * Toast text for a successful sign. It is picked from type, so "in" gives the sign-in wording
     * and anything else gives the sign-out wording.
     */
    private String msg;
    // 非控件声明区
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                // The outer test already excludes null, so only the error code decides the branch
                // here.
                if (aMapLocation != null
                        && aMapLocation.getErrorCode() == 0) {
                    address = aMapLocation.getAddress();
                    LogUtils.e("地址:" + address);
                    tv_attendance_location.setText(address);
                    SharedPreferencesUtil.saveStringData(getApplicationContext(), "address", address);
                } else {
                    LogUtils.e("location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                    // Because the failure text is cached, the next initData loads it into address,
                    // and sign() sends it unless a real fix arrives first.
                    SharedPreferencesUtil.saveStringData(getApplicationContext(), "address", "定位失败");
                }
            }
        }
    };
    /**
     * The four explanation fields are filled by processData from entries not yet FINISHED and
     * handed to ComplaintActivity. They stay empty when no such entry exists and are not reset
     * between reloads.
     */
    private String signInExplanId = "";
    private String signOutExplanId = "";
    private String signInExplanContent = "";
    private String signOutExplanContent = "";

    /**
     * Created on the first setCurrentTime call and kept for the life of the screen. Later reloads
     * reuse the same runnable, which always reads the current bean.
     */
    private Handler timeHandler;
    private Runnable timeRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Refetches the status once when the "sign_com" preference equals "1", then removes the flag
     * so the refetch does not repeat on the next resume. Any exception from these calls is
     * swallowed, and super.onResume still runs.
     */
    @Override
    protected void onResume() {
        try {
            String sign_com = SharedPreferencesUtil.getStringData(this, "sign_com", null);
            if (!TextUtils.isEmpty(sign_com) && sign_com.equals("1")) {
                getData();
                SharedPreferencesUtil.removeStringData(this, "sign_com");
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    /**
     * Requests the permission only when coarse location is not granted, the same test initData
     * uses. A grant is handled through onRequestPermissionsResult.
     */
    private void getPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PermissionString.LOCATION, LOCATION_REQUEST_CODE);
        }
    }

    /**
     * On a grant, starts location updates and the status fetch. On a denial where a rationale may
     * be shown, sets "hasExpLocation" and offers a retry or finishing the screen. On a denial with
     * no rationale, a previously set "hasExpLocation" leads to the settings dialog. Otherwise
     * "location_agree" decides between the settings dialog and a first prompt. Example: the first
     * denial sets hasExpLocation to "1". A later denial with the rationale suppressed finds "1"
     * and goes to settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == LOCATION_REQUEST_CODE) {
            if (PermissionUtil.vertifyPermission(grantResults)) {
                getAddress();
                getData();
            } else {
                if (ActivityCompat
                        .shouldShowRequestPermissionRationale(this,
                                Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    SharedPreferencesUtil.saveStringData(this, "hasExpLocation", "1");
                    new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("授权后才可使用该功能")
                            .setPositiveButton("授权",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            getPermission();

                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            finish();
                                        }
                                    }).show();
                } else {
                    if (SharedPreferencesUtil.getStringData(this, "hasExpLocation", "0").equals("1")) {
                        // Below API 23, this branch shows nothing, and the screen stays without
                        // location or status data.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            goToAppSetting();
                        }
                    } else {
                        // "location_agree" is set when the user taps retry in the prompt below, so
                        // a refusal after that retry goes straight to the settings dialog.
                        if (SharedPreferencesUtil.getStringData(this, "location_agree", "0").equals("1")) {
                            goToAppSetting();
                        } else {
                            new AlertDialog.Builder(this)
                                    .setTitle("提示")
                                    .setMessage("授权后才可使用该功能")
                                    .setPositiveButton("授权",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    SharedPreferencesUtil.saveStringData(AttendanceActivity.this, "location_agree", "1");
                                                    getPermission();

                                                }
                                            })
                                    .setNegativeButton("取消",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    finish();
                                                }
                                            }).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * The positive button opens this app's detail settings with request code 1, which
     * onActivityResult checks when the user comes back. The negative button closes the screen.
     * Below API 23, the positive button only dismisses the dialog.
     */
    private void goToAppSetting() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("授权后才可使用该功能")
                .setPositiveButton("授权",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, 1);
                                }
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                            }
                        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Coming back from settings checks the permission again and starts loading when it is
            // granted. If access is still missing, the request flow restarts.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                getAddress();
                getData();
            } else {
                getPermission();
            }
        }
    }

    /**
     * Seeds address from the cached preference so sign() has a value before the first fix arrives.
     * The userId must be read before getData runs, because getData sends it. Without permission,
     * loading waits for onRequestPermissionsResult.
     */
    @Override
    public void initData() {
        address = SharedPreferencesUtil.getStringData(getApplicationContext(),
                "address", "");
        userId = SharedPreferencesUtil.getStringData(this, "userId", null);
        LogUtils.e("userid:" + userId);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PermissionString.LOCATION, LOCATION_REQUEST_CODE);
        } else {
            getAddress();
            getData();
        }
    }

    /**
     * Each call creates a new client and keeps only the latest one in mLocationClient. The
     * interval of 10000000 ms is about 2.8 hours, so in continuous mode a second fix is rare while
     * the screen is open. setNeedAddress(true) is what makes getAddress() on the fix return a
     * readable address.
     */
    private void getAddress() {
        mLocationClient = new AMapLocationClient(
                getApplicationContext());
        // 设置定位参数
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption
                .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setOnceLocation(false);
        mLocationOption.setOnceLocationLatest(false);
        // 设置定位间隔,单位毫秒
        mLocationOption.setInterval(10000000L);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setWifiActiveScan(true);

        mLocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mLocationClient.startLocation();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_attendance);
        ViewUtils.inject(this);
        App.getInstance().addActivity(this);
        title.setText("考勤");
        back.setVisibility(View.VISIBLE);
        waitDialog = new WaitDialog(this,android.R.style.Theme_Translucent_NoTitleBar);
    }

    /**
     * Posts with the shared App cookie store. A reply that contains the server error text shows a
     * toast and closes the screen. Any other reply goes to processData. A network failure only
     * dismisses the wait dialog and leaves the screen as it was.
     */
    private void getData() {
        waitDialog.show();
        String url = App.APPHOST + "/attendance/isSign.json";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d("签到信息请求成功:" + responseInfo.result);
                httpHandler = null;
                if (responseInfo.result.contains("服务器端异常")) {
                    Toast.makeText(AttendanceActivity.this, "服务器端异常", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    processData(responseInfo.result);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("请求签到信息失败:" + msg);
                waitDialog.dismiss();
            }
        });
    }

    /**
     * A parse failure shows a toast and closes the screen. A bean.msg of "fail" is treated as
     * having no record yet today. Any other value means bean.attendance holds the times, devices
     * and results for today.
     */
    private void processData(String result) {
        waitDialog.dismiss();
        try {
            bean = GsonUtil.jsonToBean(result,
                    com.quanotix.china.zhongjin.bean.AttendanceBean.class);
        } catch (Exception e) {
            Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        tv_attendance_time_date.setText(String.format("%s  %s", Utils.getCurrentTime("1"), Utils.getWeekDay()));
        tv_attendance_time_worktime.setText(String.format("默认班次:  %s", bean.workTime));
        if (!bean.msg.equals("fail")) {

            // The sign-in panel appears only when signInTime is set. The icon is the phone image
            // when signInDevice is "MOBILE" and the PC image otherwise. The appeal link appears
            // only for a non-empty result other than "NORMAL".
            if (!TextUtils.isEmpty(bean.attendance.signInTime)) {
                rl_attendance_signin.setVisibility(View.VISIBLE);
                line_attendance_signin.setVisibility(View.VISIBLE);
                tv_attendance_signin_time.setText(Utils.getHM(bean.attendance.signInTime));
                tv_attendance_signintype.setText(bean.attendance.inDevice);
                if (bean.attendance.signInDevice.equals("MOBILE")) {
                    iv_attendance_signintype.setBackgroundResource(R.mipmap.sign_phone);
                } else {
                    iv_attendance_signintype.setBackgroundResource(R.mipmap.sign_pc);
                }
                if (!TextUtils.isEmpty(bean.attendance.signInResult) && !bean.attendance.signInResult.equals("NORMAL")) {
                    tv_attendance_signin_info.setText(bean.attendance.inResult);
                    tv_attendance_signin_cp.setVisibility(View.VISIBLE);
                }
            }
            // Here the comparisons put the literal first, so a null signOutDevice gets the PC
            // icon. A null signOutResult counts as not "NORMAL" and shows the appeal link.
            if (!TextUtils.isEmpty(bean.attendance.signOutTime)) {
                rl_attendance_signout.setVisibility(View.VISIBLE);
                line_attendance_signout.setVisibility(View.VISIBLE);
                tv_attendance_signout_time.setText(Utils.getHM(bean.attendance.signOutTime));
                tv_attendance_signouttype.setText(bean.attendance.outDevice);
                if ("MOBILE".equals(bean.attendance.signOutDevice)) {
                    iv_attendance_signouttype.setBackgroundResource(R.mipmap.sign_phone);
                } else {
                    iv_attendance_signouttype.setBackgroundResource(R.mipmap.sign_pc);
                }
                if (!"NORMAL".equals(bean.attendance.signOutResult)) {
                    tv_attendance_signout_info.setText(bean.attendance.outResult);
                    tv_attendance_signout_cp.setVisibility(View.VISIBLE);
                }
            }
        }
        // For each explanation entry, a FINISHED status relabels the matching link as handled.
        // onClick opens the complaint screen only for the appeal or edit-appeal wording, so a
        // handled link ignores taps. Otherwise the id and memo are kept. With several open entries
        // of one type, the last one wins.
        if(bean.explaination !=null){
            for(AttendanceBean.AttendanceInfo adi : bean.explaination){
                if(adi.type.equals("SIGNIN")){
                    if(adi.status.equals("FINISHED")){
                        tv_attendance_signin_cp.setText("已处理");
                    }else{
                        signInExplanId = adi.id;
                        signInExplanContent = adi.memo;
                    }
                }else if(adi.type.equals("SIGNOUT")){
                    if(adi.status.equals("FINISHED")){
                        tv_attendance_signout_cp.setText("已处理");
                    }else{
                        signOutExplanId = adi.id;
                        signOutExplanContent = adi.memo;
                    }
                }
            }
        }
        // The sign area is shown and the clock started in every branch. When a sign-out time
        // already exists, the label still reads sign-out, and sign() would send "out" again.
        if (bean.msg.equals("fail")) {
            // 区分签到
            rl_attendance_sign.setVisibility(View.VISIBLE);
            tv_attendance_sign_state.setText("签到");
            setCurrentTime();
        } else {
            if (TextUtils.isEmpty(bean.attendance.signOutTime)) {
                // 签退
                rl_attendance_sign.setVisibility(View.VISIBLE);
                tv_attendance_sign_state.setText("签退");
                setCurrentTime();
            } else {
                // 不需要签退
                rl_attendance_sign.setVisibility(View.VISIBLE);
                tv_attendance_sign_state.setText("签退");
                setCurrentTime();
            }
        }
    }

    /**
     * Requires bean from a completed processData, because the choice between "in" and "out" comes
     * from bean.msg in the same way processData picks the label. The request sends the current
     * address and the device IP. userId is not sent here, so the session cookie store carries the
     * identity.
     */
    private void sign() {
        btn_sign.setClickable(false);
        String url = App.APPHOST
                + "/attendance/siginMobileAttendance.json";
        if (bean.msg.equals("fail")) {
            type = "in";
        } else {
            type = "out";
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        params.addBodyParameter("inOrOut", type);
        params.addBodyParameter("address", address);
        params.addBodyParameter("mobileIp",
                Utils.getIp(getApplicationContext()));
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("签到/签退请求成功:" + responseInfo.result);
                btn_sign.setClickable(true);
                ResultBean resultBean = GsonUtil.jsonToBean(
                        responseInfo.result, ResultBean.class);
                // An errorCode of "1" is a rejection, and its server message is shown. Any other
                // code counts as success. Both paths reload the status so the panels show the new
                // record.
                if (resultBean.errorCode.equals("1")) {
                    Toast.makeText(getApplicationContext(), resultBean.msg,
                            Toast.LENGTH_SHORT).show();
                    getData();
                } else {
                    if(type.equals("in")){
                        msg = "签到成功";
                    }else{
                        msg = "签退成功";
                    }
                    Toast.makeText(AttendanceActivity.this, msg,
                            Toast.LENGTH_SHORT).show();
                    getData();
                }
            }

            // Only the button is restored. The screen keeps its previous status, so the user can
            // tap again.
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("签到/签退请求失败:" + msg);
                btn_sign.setClickable(true);
            }
        });
    }

    /**
     * The detail and complaint screens receive the whole bean plus a flag that selects the sign-in
     * or sign-out half. The complaint screen also receives the stored explanation id and memo,
     * which are empty strings when no open explanation exists.
     */
    @OnClick({R.id.btn_sign, R.id.tv_attendance_signin_cp, R.id.tv_attendance_signout_cp, R.id.back, R.id.rl_attendance_signin, R.id.rl_attendance_signout})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.rl_attendance_signin://签到
                intent = new Intent(this, AttendanceDetailActivity.class);
                bundle = new Bundle();
                bundle.putSerializable("data", bean);
                intent.putExtras(bundle);
                //flag:SINGNIN：签到数据，SIGNOUT：签退数据
                intent.putExtra("flag", "SIGNIN");
                startActivity(intent);
                break;
            case R.id.rl_attendance_signout:
                intent = new Intent(this, AttendanceDetailActivity.class);
                bundle = new Bundle();
                bundle.putSerializable("data", bean);
                intent.putExtras(bundle);
                //flag:SINGNIN：签到数据，SIGNOUT：签退数据
                intent.putExtra("flag", "SIGNOUT");
                startActivity(intent);
                break;
            case R.id.btn_sign:
                // Drops a pending status reply so it cannot redraw the screen in the middle of the
                // sign request. sign() reloads the status itself afterwards.
                if (httpHandler != null) {
                    httpHandler.cancel();
                }
                sign();
                break;
            case R.id.tv_attendance_signin_cp://签到处理
                if (tv_attendance_signin_cp.getText().equals("申诉") || tv_attendance_signin_cp.getText().equals("编辑申诉")) {
                    intent = new Intent(this, ComplaintActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    intent.putExtras(bundle);
                    //flag:SINGNIN：签到数据，SIGNOUT：签退数据
                    intent.putExtra("flag", "SIGNIN");
                    intent.putExtra("explanId", signInExplanId);
                    intent.putExtra("explanContent", signInExplanContent);
                    startActivity(intent);
                }
                break;
            case R.id.tv_attendance_signout_cp://签退处理
                if (tv_attendance_signout_cp.getText().equals("申诉") || tv_attendance_signout_cp.getText().equals("编辑申诉")) {
                    intent = new Intent(this, ComplaintActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    intent.putExtras(bundle);
                    //flag:SINGNIN：签到数据，SIGNOUT：签退数据
                    intent.putExtra("flag", "SIGNOUT");
                    intent.putExtra("explanId", signOutExplanId);
                    intent.putExtra("explanContent", signOutExplanContent);
                    startActivity(intent);
                }
                break;

        }
    }

    /**
     * Only the first call creates the handler and posts the runnable. Later calls do nothing, so a
     * reload never starts a second ticker. Each tick adds 1000 ms to bean.serverDate, schedules
     * the next tick, and then redraws. This makes the shown time follow the server clock rather
     * than the device clock. Example: a serverDate of 1,000,000 first displays as 1,001,000, then
     * 1,002,000 one second later.
     */
    private void setCurrentTime() {
        if (timeHandler == null) {
            timeHandler = new Handler();
            timeRunnable = new Runnable() {
                @Override
                public void run() {
                    bean.serverDate = bean.serverDate + 1000;
                    timeHandler.postDelayed(this, 1 * 1000);
                    tv_attendance_sign_time.setText(Utils.convertServerDate(bean.serverDate));
                }
            };
            timeHandler.post(timeRunnable);
        }

    }

    /**
     * Removing the pending callback stops the runnable from scheduling itself again after the
     * screen is gone. The location client is stopped before being destroyed. Any exception here is
     * ignored so teardown always completes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (timeHandler != null) {
                timeHandler.removeCallbacks(timeRunnable);
            }
            if (mLocationClient != null) {
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
            }
        } catch (Exception e) {
        }

    }
}
