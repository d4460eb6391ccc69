/*
 * Shows a driver's reservation list filtered by a status code, and fetches it again from the
 * server on every resume and whenever the radio selection changes. getData posts the stored driver
 * id and the current type. processData parses the reply into the list that backs the adapter and
 * the item click handler. The type field is read by the request, the adapter and the detail
 * screen, so it must be set before getData runs. A network or parse failure shows a toast and
 * closes the screen.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.DriverTaskAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.DriverTaskBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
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
 * 功能：司机任务
 */
public class DriverTaskActivity extends BaseActivity {

    @ViewInject(R.id.rg_driver)
    private RadioGroup rg_driver;
    @ViewInject(R.id.lv_driver)
    private ListView lv_driver;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.tv_driver_nodata)
    private TextView noData;
    private DriverTaskAdapter adapter;
    private DriverTaskBean driverTaskBean;
    private WaitDialog waitDialog;

    /**
     * Passes the clicked row and the current type to the detail screen; position indexes list
     * directly, which processData refills before it sets a new adapter.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(DriverTaskActivity.this, DriverTaskDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", list.get(position));
            intent.putExtra("flag", type);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    // status filter sent to the server, chosen by the radio group
    private String type = "01";

    /**
     * Each known radio button maps to a status code and triggers a reload; an unrecognised id
     * keeps the previous type but still reloads.
     */
    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            switch (checkedId) {
                case R.id.rb_driver_1:
                    type = "01";
                    break;
                case R.id.rb_driver_2:
                    type = "02";
                    break;
                case R.id.rb_driver_3:
                    type = "03";
                    break;
                default:
                    break;
            }
            getData();
        }
    };

    /**
     * Rows of the last parsed reply, cleared and refilled by processData and read by the item
     * click listener.
     */
    private List<DriverTaskBean.Data> list = new ArrayList<DriverTaskBean.Data>();

    @Override
    public void initView() {
        setContentView(R.layout.activity_driver);
        ViewUtils.inject(this);
        title.setText("司机任务");

        // getData shows this dialog, so it must exist before the first request.
        waitDialog = new WaitDialog(this, android.R.style.Theme_Translucent_NoTitleBar);

        rg_driver.setOnCheckedChangeListener(onCheckedChangeListener);
        lv_driver.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Loading happens in onResume instead, so nothing is fetched here.
     */
    @Override
    public void initData() {

    }

    /**
     * The dialog stays up until processData or onFailure dismisses it; with no stored userId the
     * empty default is sent as driverId.
     */
    private void getData() {
        waitDialog.show();
        String url = App.APPHOST + "/carApp/getDriverCarReservationList";
        String userId = SharedPreferencesUtil.getStringData(this, "userId", "");
        HttpUtils httpUtils = new HttpUtils();
        // Shares App.cookieStore, so this request carries the same cookies as other requests
        // configured with that store.
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        params.addBodyParameter("driverId", userId);
        params.addBodyParameter("status", type);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("司机任务请求成功:" + responseInfo.result);
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("司机任务请求失败:" + msg);
                waitDialog.dismiss();
                Toast.makeText(DriverTaskActivity.this, "服务器异常，请稍后重试!", Toast.LENGTH_SHORT).show();
                // A failed request closes the activity instead of leaving a stale or empty list.
                finish();
            }
        });

    }

    private void processData(String result) {
        // Dismissed before parsing, so the dialog also closes when parsing throws.
        waitDialog.dismiss();
        try {
            driverTaskBean = GsonUtil.jsonToBean(result, DriverTaskBean.class);
            list.clear();
            // A null data field counts as an empty result, so the no-data label shows instead of
            // an exception.
            if (driverTaskBean.data != null) {
                list.addAll(driverTaskBean.data);
            }
            // For example, three rows hide the label and zero rows show it.
            if (list.size() > 0) {
                noData.setVisibility(View.GONE);
            } else {
                noData.setVisibility(View.VISIBLE);
            }
            // Rebuilt with the current type, so rows are rendered for the status that was
            // requested.
            adapter = new DriverTaskAdapter(this, list, type);
            lv_driver.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "服务器异常，请稍后重试!", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen returns to the foreground, which also performs the first
        // load.
        getData();
    }

    /**
     * The back view only closes this activity.
     */
    @OnClick(R.id.back)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

}
