/*
 * Shows one driver task as label/value rows built from the serialized "data" extra, then chooses
 * which action buttons appear from flag and the reservation status. The deal button either hands
 * the task to car allocation (flag "05") or posts the stored status code to the server. The cancel
 * button posts "04". A successful post or an allocation hand-off closes this screen, so the caller
 * sees the result when it resumes.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.DriverTaskBean;
import com.quanotix.china.zhongjin.bean.ResultBean;
import com.quanotix.china.zhongjin.bean.ToAllocateBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.Url;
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

/**
 * 任务详情（data 为 DriverTaskBean.Data）：flag 01~03 司机自己的任务，可接收、出车、完成或取消；
 * 04 司机详情中的任务（另带 fromDriver=1）、06 已调配，只查看；05 待调配，进入调配车辆和司机。
 * 只显示调用方带来的字段：空值的行不显示
 */
public class DriverTaskDetailActivity extends BaseActivity {

    /**
     * 预约状态与名称
     */
    private static final String[][] STATES = {{"PENDING", "待审批"}, {"WAITING", "待调配"}, {"CARSUCCESS", "已分配"},
            {"RECEIVE", "已接收"}, {"USING", "使用中"}, {"CANCEL", "已取消"}, {"REFUSED", "已拒绝"}, {"FASHION", "已完成"},
            {"INVALID", "已作废"}};

    @ViewInject(R.id.tv_title)
    private TextView title;
    @ViewInject(R.id.ll_driver_task_detail)
    private LinearLayout llRows;
    @ViewInject(R.id.btn_driver_task_detail_deal)
    private Button btnDeal;
    @ViewInject(R.id.btn_driver_task_detail_cancel)
    private Button btnCancel;

    /**
     * Read once from the intent in initData. Every row and request below dereferences it, so the
     * extra must be present.
     */
    private DriverTaskBean.Data data;
    private String flag;
    private String status;//司机处理提交的状态：01 接收 02 出车 03 完成 04 取消任务
    private WaitDialog waitDialog;

    @Override
    public void initView() {
        setContentView(R.layout.activity_driver_task_detail);
        ViewUtils.inject(this);
        title.setText("任务详情");
        waitDialog = new WaitDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public void initData() {
        data = (DriverTaskBean.Data) getIntent().getSerializableExtra("data");
        flag = getIntent().getStringExtra("flag");
        // 司机详情（DriverDetailActivity）不带 validFlag，那里打开的任务不显示用车地点
        boolean fromDriver = "1".equals(getIntent().getStringExtra("fromDriver"));
        // Maps the status code to its display name. An unknown or null code leaves state empty,
        // and addRow then skips that row.
        String state = "";
        for (String[] s : STATES) {
            if (s[0].equals(data.reservationStatus)) {
                state = s[1];
            }
        }
        // Rows appear in this order. Each empty value is dropped, so the layout only holds fields
        // the caller filled.
        addRow("车牌号", data.carNo);
        addRow("预约状态", state);
        addRow("司机", data.driverName);
        callRow("司机电话", data.driverContactInfo);
        addRow("用车人", data.userName);
        callRow("用车人电话", data.creatorMobile);
        addRow("部门", data.organizationName);
        addRow("用车时间", Utils.formateDate(data.bookedDate, 1));
        addRow("申请时间", Utils.formateDate(data.createDate, 1));
        addRow("起点", data.startPlace);
        addRow("终点", data.destination);
        addRow("用车人数", data.personCount);
        // Any value other than "PERSONAL", null included, reads as official, so this row and the
        // next one are always shown.
        addRow("用车类型", "PERSONAL".equals(data.useCarType) ? "个人" : "公务");
        addRow("领导用车", "Y".equals(data.isLeader) ? "是" : "否");
        if (!fromDriver) {
            addRow("用车地点", data.validFlag ? "市外" : "本市");
        }
        addRow("用车事由", data.reason);
        addRow("拒绝原因", data.refuseReason);
        addRow("完成时间", Utils.formateDate(data.endDate, 1));
        addRow("总里程", data.totalDistance);

        // Flag "05" shows the button with a null status. onClick routes that flag to allocate, so
        // the null is never posted.
        if ("05".equals(flag)) {
            showDeal("调配", null);
        } else if ("01".equals(flag) || "02".equals(flag) || "03".equals(flag)) {
            // String.valueOf turns a null status into "null", which reaches default instead of
            // throwing and leaves both buttons hidden. For example, RECEIVE shows "开始出车" posting
            // "02" plus cancel, while USING offers no cancel.
            switch (String.valueOf(data.reservationStatus)) {
                case "CARSUCCESS":
                    showDeal("接收任务", "01");
                    btnCancel.setVisibility(View.VISIBLE);
                    break;
                case "RECEIVE":
                    showDeal("开始出车", "02");
                    btnCancel.setVisibility(View.VISIBLE);
                    break;
                case "USING":
                    showDeal("完成任务", "03");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stores the code the deal button posts. The button is made visible only here, so status is
     * set whenever this path shows it.
     */
    private void showDeal(String text, String status) {
        this.status = status;
        btnDeal.setText(text);
        btnDeal.setVisibility(View.VISIBLE);
    }

    /**
     * Appends a row only for a non-empty value. It returns the value view, or null when the row is
     * skipped, and callRow uses that to decide whether to attach a dialer.
     */
    private TextView addRow(String label, String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        View row = View.inflate(this, R.layout.item_driver_task_detail, null);
        ((TextView) row.findViewById(R.id.tv_item_driver_task_detail_label)).setText(label);
        TextView tv = (TextView) row.findViewById(R.id.tv_item_driver_task_detail_value);
        tv.setText(value);
        llRows.addView(row);
        return tv;
    }

    /**
     * 电话行：点击拨打
     */
    private void callRow(String label, final String phone) {
        // phone is final so the click listener can capture it. An empty number adds no row and no
        // listener.
        TextView tv = addRow(label, phone);
        if (tv != null) {
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.callPhone(phone, DriverTaskDetailActivity.this);
                }
            });
        }
    }

    @OnClick({R.id.iv_back, R.id.btn_driver_task_detail_deal, R.id.btn_driver_task_detail_cancel})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_driver_task_detail_deal:
                if ("05".equals(flag)) {
                    allocate();
                } else {
                    deal(status);
                }
                break;
            case R.id.btn_driver_task_detail_cancel:
                // Cancel posts "04" whatever status is stored. It is shown only for CARSUCCESS and
                // RECEIVE.
                deal("04");
                break;
            default:
                break;
        }
    }

    /**
     * 调配：把任务转成 CarAllocateActivity 读取的 ToAllocateBean.Rows
     */
    private void allocate() {
        // Rows is an inner class, so creating it needs a ToAllocateBean instance. The task's
        // userName becomes creatorName.
        ToAllocateBean.Rows rows = new ToAllocateBean().new Rows();
        rows.id = data.id;
        rows.reservationStatus = data.reservationStatus;
        rows.isLeader = data.isLeader;
        rows.createDate = data.createDate;
        rows.creatorName = data.userName;
        rows.bookedDate = data.bookedDate;
        rows.organizationName = data.organizationName;
        rows.personCount = data.personCount;
        rows.useCarType = data.useCarType;
        rows.validFlag = data.validFlag;
        rows.startPlace = data.startPlace;
        rows.destination = data.destination;
        Intent intent = new Intent(this, CarAllocateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", rows);
        intent.putExtras(bundle);
        startActivity(intent);
        // Closes this screen once allocation opens, so going back from CarAllocateActivity skips
        // the detail screen.
        finish();
    }

    /**
     * 司机处理任务，成功后关闭
     */
    private void deal(String status) {
        waitDialog.show();
        HttpUtils httpUtils = new HttpUtils();
        // Shares App.cookieStore so this request sends the same cookies as the app's other
        // requests.
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", data.id);
        params.addBodyParameter("status", status);
        httpUtils.send(HttpRequest.HttpMethod.POST, App.APPHOST + Url.DRIVER_TASK_DEAL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("处理任务请求成功:" + responseInfo.result);
                // Dismissed before parsing so the dialog closes even when the body cannot be
                // parsed.
                waitDialog.dismiss();
                try {
                    ResultBean bean = GsonUtil.jsonToBean(responseInfo.result, ResultBean.class);
                    // Only a msg of exactly "success" closes the screen. Any other msg becomes the
                    // toast text, and the screen stays open for another try.
                    if ("success".equals(bean.msg)) {
                        Toast.makeText(DriverTaskDetailActivity.this, "处理成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(DriverTaskDetailActivity.this, bean.msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception while parsing or reading bean.msg lands here, and the screen
                    // stays open.
                    Toast.makeText(DriverTaskDetailActivity.this, "处理失败,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                LogUtils.e("处理任务请求失败:" + msg);
                waitDialog.dismiss();
                Toast.makeText(DriverTaskDetailActivity.this, "处理失败,请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
