/*
 * Shows one driver's profile, received as the serializable "data" extra, with a list of that
 * driver's reservations fetched from the server each time the screen resumes. initData fills the
 * header views from the extra. onResume calls getData, which posts the driver id and passes the
 * reply to processData; that refills the shared list and binds a new adapter. Tapping a row copies
 * its reservation into a DriverTaskBean.Data and opens DriverTaskDetailActivity. Tapping the phone
 * number requests CALL_PHONE and dials the driver, and the permission result either dials,
 * explains, or opens the app's settings page.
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
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.DriverDetailAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.DriverDetailBean;
import com.quanotix.china.zhongjin.bean.DriverListBean;
import com.quanotix.china.zhongjin.bean.DriverTaskBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.PermissionString;
import com.quanotix.china.zhongjin.util.PermissionUtil;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.quanotix.china.zhongjin.util.Utils;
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
 * 司机详情页面
 */
public class DriverDetailActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    @ViewInject(R.id.tv_driver_detail_name)
    private TextView tvName;
    @ViewInject(R.id.tv_driver_detail_status)
    private TextView tvStatus;
    @ViewInject(R.id.tv_driver_detail_year)
    private TextView tvYear;
    @ViewInject(R.id.tv_driver_detail_gender)
    private TextView tvGender;
    @ViewInject(R.id.tv_driver_detail_phone)
    private TextView tvPhone;
    @ViewInject(R.id.lv_driver_detail)
    private ListView mListView;
    @ViewInject(R.id.iv_common_back)
    private ImageView back;
    @ViewInject(R.id.tv_common_title)
    private TextView title;
    @ViewInject(R.id.tv_driver_detail_nodata)
    private TextView tvNoData;

    /**
     * Backing list for the adapter. The row click listener reads from it by position, so it must
     * match what the ListView shows; processData clears and refills it on each reply.
     */
    private List<DriverDetailBean.Data> list = new ArrayList<>();
    private DriverDetailBean driverDetailBean;
    /**
     * The driver from the intent extra. getData reads its id and the phone handlers read its
     * mobile, so it must be set before onResume and before any phone tap.
     */
    private DriverListBean.Data data;
    private WaitDialog waitDialog;

    private DriverDetailAdapter adapter;

    @Override
    public void initView() {
        setContentView(R.layout.activity_driver_detail);
        ViewUtils.inject(this);

        title.setText("司机详情");

        // Created here because getData, run from onResume, shows it; each reply path dismisses it.
        waitDialog = new WaitDialog(this, android.R.style.Theme_Translucent_NoTitleBar);

        // The listener is a field initialised at construction, so it is already non-null when
        // registered here.
        mListView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from a task detail screen shows the list as the
        // server now has it.
        getData();
    }

    @Override
    public void initData() {
        try {
            // If the extra is missing, data stays null and the next line throws into the catch,
            // leaving the header views as the layout set them.
            data = (DriverListBean.Data) getIntent().getSerializableExtra("data");

            tvName.setText(data.driverName);
            // A missing or empty status shows as idle. The three known codes get labels, and only
            // WAITING and SERVICE change the text colour; any other code leaves the view
            // untouched.
            if (TextUtils.isEmpty(data.driverStatus)) {
                tvStatus.setText("空闲");
            } else {
                switch (data.driverStatus) {
                    case "WAITING":
                        tvStatus.setText("待服务");
                        tvStatus.setTextColor(getResources().getColor(R.color.driver_free));
                        break;
                    case "SERVICE":
                        tvStatus.setText("服务中");
                        tvStatus.setTextColor(getResources().getColor(R.color.driver_working));
                        break;
                    case "STOP":
                        tvStatus.setText("停用");
                        break;
                    default:
                        break;
                }
            }
            // For example, a driverYear of 5 is shown as "5 年".
            String year = data.driverYear + " " + "年";
            tvYear.setText(year);
            tvGender.setText(data.gender);
            tvPhone.setText(data.mobile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the same list the current adapter was built on.
            DriverDetailBean.Data item = list.get(position);
            // Only the fields copied below are filled in; any other field of the task data keeps
            // its default value.
            DriverTaskBean bean = new DriverTaskBean();
            // Data is an inner class, so it has to be created through an enclosing DriverTaskBean
            // instance.
            DriverTaskBean.Data data = bean.new Data();
            data.id = item.id;
            data.startPlace = item.startPlace;
            data.destination = item.destination;
            data.carNo = item.carNo;
            data.createDate = item.createDate;
            data.bookedDate = item.bookedDate;
            data.endDate = item.endDate;
            data.totalDistance = item.totalDistance;
            data.useCarType = item.useCarType;
            data.personCount = item.personCount;
            data.reason = item.reason;
            data.userName = item.userName;
            data.creatorMobile = item.creatorMobile;
            data.isLeader = item.isLeader;
            data.organizationName = item.organizationName;
            data.reservationStatus = item.reservationStatus;
            data.driverName = item.driverName;

            Intent intent = new Intent(DriverDetailActivity.this, DriverTaskDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", data);
            // Both flags are passed as strings alongside the serialized reservation.
            intent.putExtra("flag", "04");
            intent.putExtra("fromDriver", "1");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    private void getPermission() {
        // Asks only when the permission is not yet granted, using request code 2, which
        // onRequestPermissionsResult checks. If it is already granted, nothing happens here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PermissionString.CALL_PHONE, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Reacts only to the CALL_PHONE request made by getPermission.
        if (requestCode == 2) {
            if (!PermissionUtil.vertifyPermission(grantResults)) {
                // True when the user refused but the system will still show the prompt again. The
                // hasExp flag saved next records that an explanation was given.
                boolean v = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE);

                if (v) {
                    SharedPreferencesUtil.saveStringData(this, "hasExp", "1");
                    new AlertDialog.Builder(this).setTitle("提示").setMessage("授权后才可拨打电话").setPositiveButton("授权", new DialogInterface.OnClickListener() {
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
                    // With no rationale offered, an earlier explanation (hasExp is "1") or an
                    // earlier acceptance of the dialog below (callphone_agree is "1") is treated
                    // as a lasting refusal. The app's details settings page is then opened
                    // instead, and only on API 23 or later.
                    String s = SharedPreferencesUtil.getStringData(this, "hasExp", "0");
                    if (s.equals("1")) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 1);
                        }
                    } else {
                        String s1 = SharedPreferencesUtil.getStringData(this, "callphone_agree", "0");
                        if (s1.equals("1")) {
                            if (Build.VERSION.SDK_INT >= 23) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, 1);
                            }
                        } else {
                            // First refusal with no rationale and no earlier explanation: explain
                            // once and record the acceptance, so the next refusal goes to
                            // settings.
                            new AlertDialog.Builder(this).setTitle("提示").setMessage("授权后才可拨打电话").setPositiveButton("授权", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferencesUtil.saveStringData(DriverDetailActivity.this, "callphone_agree", "1");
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
                if (data != null) {
                    Utils.callPhone(data.mobile, this);
                }
            }
        }
    }

    /**
     * 获取司机详情
     */
    private void getData() {
        // Shown before the request. The failure callback and both outcomes of processData dismiss
        // it.
        waitDialog.show();

        String url = App.APPHOST + "/carApp/getReservationListByDriver";
        HttpUtils httpUtils = new HttpUtils();
        // Uses the app-wide cookie store, so cookies kept from earlier requests are sent with this
        // one.
        httpUtils.configCookieStore(App.cookieStore);

        RequestParams params = new RequestParams();
        // The driver id is the only body parameter.
        params.addBodyParameter("driverId", data.id);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("司机详情请求成功:" + responseInfo.result);
                // The response body goes to processData, which also dismisses the dialog.
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("司机详情请求失败:" + s);
                waitDialog.dismiss();
                Toast.makeText(DriverDetailActivity.this, R.string.host_error, Toast.LENGTH_SHORT).show();
                // On a network failure the screen closes instead of showing an empty list.
                finish();
            }
        });
    }

    private void processData(String json) {
        waitDialog.dismiss();
        // Clearing first means a reload never duplicates rows, even when parsing then fails.
        list.clear();
        try {
            // If parsing yields null, reading its data throws, and the catch closes the screen as
            // on a network failure.
            driverDetailBean = GsonUtil.jsonToBean(json, DriverDetailBean.class);
            // A missing or empty data list shows the no-data text, but an adapter is still bound
            // over the now-empty list.
            if (driverDetailBean.data != null && driverDetailBean.data.size() > 0) {
                tvNoData.setVisibility(View.GONE);
                list.addAll(driverDetailBean.data);
            } else {
                tvNoData.setVisibility(View.VISIBLE);
            }
            // A new adapter is made for each reply rather than refreshing the old one.
            adapter = new DriverDetailAdapter(this, list);
            mListView.setAdapter(adapter);
        } catch (Exception ex) {
            ex.printStackTrace();
            waitDialog.dismiss();
            Toast.makeText(this, R.string.host_error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * ViewUtils.inject in initView binds this handler to the back icon and the phone text.
     */
    @OnClick({R.id.iv_common_back, R.id.tv_driver_detail_phone})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_common_back:
                finish();
                break;
            case R.id.tv_driver_detail_phone:
                getPermission();
                // requestPermissions does not wait for the user's answer, so this dial runs in the
                // same tap, before any answer arrives. A later grant dials again from
                // onRequestPermissionsResult.
                Utils.callPhone(data.mobile, this);
                break;
            default:
                break;
        }
    }
}
