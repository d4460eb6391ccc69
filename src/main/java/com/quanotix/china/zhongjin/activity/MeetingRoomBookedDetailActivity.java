/*
 * Shows the details of one meeting-room reservation and lets the user call its contact number.
 * initData reads the reservation id from the launching Intent and getData posts it to the server.
 * processData parses the reply into bean and fills the text views. Tapping the phone field opens a
 * confirm dialog whose OK button runs getPermission and then Utils.callPhone.
 * onRequestPermissionsResult handles a CALL_PHONE denial with dialogs or the system settings
 * screen, steered by the SharedPreferences flags "hasExp" and "callphone_agree", and places the
 * call once permission is granted. bean is shared by the network callback and both handlers and
 * stays null until a reply parses.
 */
package com.quanotix.china.zhongjin.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.MeetingRoomBookedDeatilBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.PermissionString;
import com.quanotix.china.zhongjin.util.PermissionUtil;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.quanotix.china.zhongjin.util.Utils;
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

public class MeetingRoomBookedDetailActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    @ViewInject(R.id.tv_meeting_room_order_detail_name)
    private TextView tvName;
    @ViewInject(R.id.tv_meeting_room_order_detail_roomno)
    private TextView tvRoomNo;
    @ViewInject(R.id.tv_meeting_room_order_detail_user)
    private TextView tvUser;
    @ViewInject(R.id.tv_meeting_room_order_detail_phone)
    private TextView tvPhone;
    @ViewInject(R.id.tv_meeting_room_order_detail_time)
    private TextView tvTime;
    @ViewInject(R.id.tv_meeting_room_order_detail_date)
    private TextView tvDate;
    @ViewInject(R.id.tv_car_order_detail_leader)
    private TextView tvLeader;
    @ViewInject(R.id.tv_car_order_detail_high_unit)
    private TextView tvHigh;
    @ViewInject(R.id.tv_car_order_detail_foreign)
    private TextView tvForeign;
    @ViewInject(R.id.tv_meeting_room_order_detail_devices)
    private TextView tvDevices;
    @ViewInject(R.id.tv_car_order_detail_pcount)
    private TextView tvPcount;
    @ViewInject(R.id.tv_car_order_detail_other)
    private TextView tvOther;
    @ViewInject(R.id.tv_meeting_room_order_detail_status)
    private TextView tvStatus;
    @ViewInject(R.id.activity_title_tv)
    private TextView title;
    @ViewInject(R.id.activity_back)
    private ImageView back;
    /**
     * The reservation id sent as the "id" body parameter; it is null when the Intent has no "id"
     * extra.
     */
    private String id;
    /**
     * Holds the parsed reply. The phone click and the permission callback both check it for null,
     * because it stays null until a reply parses.
     */
    private MeetingRoomBookedDeatilBean bean;
    /**
     * Built up by processData from the device flags. It starts empty and is never reset, so each
     * later parse would append to the text already there.
     */
    private String devices="";
    @Override
    public void initView() {
        setContentView(R.layout.activity_meeting_room_order_detail);
        // Injection must follow setContentView, because it looks the annotated ids up in the
        // layout just set.
        ViewUtils.inject(this);
        title.setText("预约详情");
    }

    @Override
    public void initData() {
        id=getIntent().getStringExtra("id");
        getData();
    }
    /**
     * Asks only when CALL_PHONE is not yet granted, with request code 2, which is the only code
     * onRequestPermissionsResult handles. When the permission is already held it does nothing, and
     * no callback follows.
     */
    private void getPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    PermissionString.CALL_PHONE, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the CALL_PHONE request from getPermission is handled here.
        if (requestCode == 2) {
            if (!PermissionUtil.vertifyPermission(grantResults)) {
                // The rationale is offered after an earlier plain denial. Storing "hasExp"=1 here
                // means a later denial with no rationale goes straight to the settings screen.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                    SharedPreferencesUtil.saveStringData(MeetingRoomBookedDetailActivity.this, "hasExp", "1");
                    new AlertDialog.Builder(this).setTitle("提示").setMessage("授权后才可拨打电话")
                            .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Asks again, so this callback runs again with the new grant
                                    // result.
                                    getPermission();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                } else {
                    // The rationale was already shown once: send the user to the app settings
                    if (SharedPreferencesUtil.getStringData(MeetingRoomBookedDetailActivity.this, "hasExp", "0").equals("1")) {
                        // The app-details settings screen is opened only on API 23 or later, where
                        // permissions are granted at run time. On older devices this branch does
                        // nothing.
                        if (Build.VERSION.SDK_INT >= 23) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 1);
                        }
                    } else {
                        // Trace with no flags set: the first denial with no rationale shows the
                        // dialog below. Tapping 授权 stores "callphone_agree"=1 and asks again. If
                        // that request is denied again, this test is true and the settings screen
                        // opens.
                        if (SharedPreferencesUtil.getStringData(MeetingRoomBookedDetailActivity.this, "callphone_agree", "0").equals("1")) {
                            if (Build.VERSION.SDK_INT >= 23) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, 1);
                            }
                        } else {
                            new AlertDialog.Builder(this).setTitle("提示").setMessage("授权后才可拨打电话")
                                    .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Saved before asking again, so that the next denial
                                            // is routed to settings rather than to this dialog a
                                            // second time.
                                            SharedPreferencesUtil.saveStringData(MeetingRoomBookedDetailActivity.this,"callphone_agree","1");
                                            getPermission();
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                        }
                    }
                }
            } else {
                // Granted: the call confirmed before the request is placed now; a screen
                // made anew meanwhile has no number to call.
                if (bean != null && bean.data != null) {
                    Utils.callPhone(bean.data.contactInfo, this);
                }
            }
        }
    }

    private void getData() {
        String url=App.APPHOST+ "/roomApp/queryReservationById";
        HttpUtils httpUtils=new HttpUtils();
        // Attaches App.cookieStore so the request carries the cookies held there.
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params=new RequestParams();
        params.addBodyParameter("id",id);
        // The request runs asynchronously. bean and the views are filled only when onSuccess
        // delivers the body.
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("会议室预约详情请求成功:"+responseInfo.result);
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failure is only logged. The views stay blank and bean stays null, so tapping
                // the phone field does nothing.
                LogUtils.e("会议室预约详情请求失败:"+s);
            }
        });
    }

    private void processData(String s) {
        try{
            // Any exception from here down, such as a parse error or a null data field, is
            // swallowed by the catch. Views set before the failing line keep their text, and the
            // rest stay blank.
            bean= GsonUtil.jsonToBean(s,MeetingRoomBookedDeatilBean.class);
            tvName.setText(bean.data.roomName);
            tvStatus.setText(bean.data.reservationStatus);
            tvRoomNo.setText(bean.data.roomNo);
            tvUser.setText(bean.data.userName);
            tvPhone.setText(bean.data.contactInfo);
            tvTime.setText(bean.data.bookedInterval);
            tvDate.setText(bean.data.bookedDate);
            // Null or empty leaderTypeStr shows 无; otherwise the text is shown as it is.
            if(TextUtils.isEmpty(bean.data.leaderTypeStr)){
                tvLeader.setText("无");
            }else{
                tvLeader.setText(bean.data.leaderTypeStr);
            }
            // Only emptiness is tested, so any non-empty value shows 有, whatever its content.
            if (TextUtils.isEmpty(bean.data.hasHigherUnit)){
                tvHigh.setText("无");
            }else {
                tvHigh.setText("有");
            }
            if (TextUtils.isEmpty(bean.data.hasForeignGuest)){
                tvForeign.setText("无");
            }else {
                tvForeign.setText("有");
            }
            // Example: with both flags true, devices becomes "投影仪 " + " 视频会议", that is "投影仪  视频会议"
            // with two spaces. With only ifNeedVedio true it starts with a space.
            if (bean.data.ifNeedVoh){
                devices=devices+"投影仪 ";
            }
            if (bean.data.ifNeedVedio){
                devices=devices+" 视频会议";
            }
            tvDevices.setText(devices);
            tvPcount.setText(bean.data.personCount);
            tvOther.setText(bean.data.mome);

        }catch (Exception e){

        }
    }

    @OnClick({R.id.activity_back,R.id.tv_meeting_room_order_detail_phone})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.tv_meeting_room_order_detail_phone:
                // No dialog appears until a reply has parsed with a non-empty contactInfo.
                if (bean != null && bean.data != null && !TextUtils.isEmpty(bean.data.contactInfo)) {
                    new AlertDialog.Builder(this).setTitle(bean.data.userName).setMessage(bean.data.contactInfo).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // getPermission only starts a request, and Utils.callPhone runs at
                            // once after it. If permission was missing, the grant branch of
                            // onRequestPermissionsResult calls the number again once the user
                            // allows it.
                            getPermission();
                            Utils.callPhone(bean.data.contactInfo,MeetingRoomBookedDetailActivity.this);
                        }
                    }).show();
                }
                break;
        }
    }
}
