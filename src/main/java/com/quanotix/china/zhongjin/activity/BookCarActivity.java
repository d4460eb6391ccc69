/*
 * Collects a car-use request, gets a process id from the server, submits the form to the approval
 * flow, and hands every value to ApproveActivity. The car's id, number, type and capacity arrive
 * as intent extras, and the applicant's name, department and phone come from saved preferences.
 * Three switches set the place label and validFlag, the use type, and the leader flag, and
 * together these decide formType. A submit tap validates the required fields, then getProcessId
 * posts formType and carId. A parsed reply triggers submit, whose reply becomes a ShowApproveBean
 * forwarded with the form values before this screen finishes. Both requests share App.cookieStore,
 * so they go out under the same session.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.ShowApproveBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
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

/**
 * @描述 预约用车
 */
public class BookCarActivity extends BaseActivity {

    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.et_book_car_dept)
    private EditText etDept;//申请人部门
    @ViewInject(R.id.et_book_car_user)
    private EditText etUser;//申请人姓名
    @ViewInject(R.id.et_book_car_user_mobile)
    private EditText etMobile;//联系电话
    @ViewInject(R.id.et_book_car_start)
    private EditText etStart;//起点
    @ViewInject(R.id.et_book_car_end)
    private EditText etEnd;//终点
    @ViewInject(R.id.et_book_car_pcount)
    private EditText etPcount;//用车人数
    @ViewInject(R.id.et_book_car_reason)
    private EditText etReason;//用车事由
    @ViewInject(R.id.tv_book_car_time)
    private TextView tvTime;//用车时间

    @ViewInject(R.id.rl_book_car_time)
    private RelativeLayout rlTime;//用车时间

    @ViewInject(R.id.tv_book_car_type1)
    private TextView tvType1;//用车地点
    @ViewInject(R.id.tv_book_car_type2)
    private TextView tvType2;//用车类型
    @ViewInject(R.id.sw_book_car_type1)
    private Switch swTyp1;//用车地点
    @ViewInject(R.id.sw_book_car_type2)
    private Switch swTyp2;//用车类型
    @ViewInject(R.id.sw_book_car_type3)
    private Switch swTyp3;//领导用车


    @ViewInject(R.id.btn_book_car_submit)
    private Button btnSubmit;//提交

    /**
     * Created once in initView and reused across the two chained requests of one submission.
     */
    private WaitDialog waitDialog;

    private String carId = "";//汽车id
    private String carNo = "";//汽车牌号
    private String carType = "";//汽车类型
    private String personCount = "";//可载人数
    /**
     * "0" while swTyp1 is off (本市) and "1" while it is on (市外). It is forwarded unchanged to
     * ApproveActivity.
     */
    private String validFlag = "0";
    /**
     * "PERSONAL" or "OFFICIAL", following swTyp2.
     */
    private String useCarType = "PERSONAL";
    /**
     * One of "CarApply" (in-city), "CarApply_1" (outside the city) or "CarApply_2" (leader). It is
     * sent as "key" in both requests and forwarded as "flagType".
     */
    private String formType = "CarApply";

    //所有参数
    private String startPlace;//起点
    private String endPlace;//终点
    private String pCount;//用车人数
    private String time;//用车时间
    private String type1;//用车地点
    private String type2;//用车类型
    private String reason;//用车事由
    private String processId;//流程id
    private ShowApproveBean showApproveBean;

    @Override
    public void initView() {
        setContentView(R.layout.activity_book_car);
        ViewUtils.inject(this);

        title.setText("用车申请");
        waitDialog = new WaitDialog(this, android.R.style.Theme_Translucent_NoTitleBar);

    }

    @Override
    public void initData() {

        try {
            // getStringExtra returns null for an absent extra, replacing the empty-string default
            // for that field.
            carId = getIntent().getStringExtra("carId");
            carNo = getIntent().getStringExtra("carNo");
            carType = getIntent().getStringExtra("carType");
            personCount = getIntent().getStringExtra("personCount");
        } catch (Exception e) {

        }

        // An empty string is prefilled when a preference key has never been saved.
        String name = SharedPreferencesUtil.getStringData(this, "loginname", "");
        String dept = SharedPreferencesUtil.getStringData(this, "department", "");
        String mobile = SharedPreferencesUtil.getStringData(this, "mobile", "");
        etUser.setText(name);
        etDept.setText(dept);
        etMobile.setText(mobile);

        //监听开关
        swTyp1.setOnCheckedChangeListener(onCheckedChangeListener1);
        swTyp2.setOnCheckedChangeListener(onCheckedChangeListener2);
        swTyp3.setOnCheckedChangeListener(onCheckedChangeListener3);

    }

    /**
     * With the leader switch off, turning this switch on gives formType "CarApply_1" and validFlag
     * "1". Turning it off again gives "CarApply" and "0".
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener1 = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                tvType1.setText("市外");
                // While the leader switch is on, formType stays "CarApply_2"; this switch then
                // changes the label, validFlag and the saved tmpFormType.
                if (isLeader.equals("0")) {
                    formType = "CarApply_1";
                } else {
                    tmpFormType = "CarApply_1";
                }
                validFlag = "1";
            } else {
                tvType1.setText("本市");
                if (isLeader.equals("0")) {
                    formType = "CarApply";
                } else {
                    tmpFormType = "CarApply";
                }
                validFlag = "0";
            }
        }
    };

    CompoundButton.OnCheckedChangeListener onCheckedChangeListener2 = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                tvType2.setText("公务");
                useCarType = "OFFICIAL";
            } else {
                tvType2.setText("个人");
                useCarType = "PERSONAL";
            }
        }
    };

    private String isLeader = "0";
    private String tmpFormType = "CarApply";//临时保存
    /**
     * Remembers the non-leader form type so it can be restored when the leader switch goes off.
     * For example, with formType "CarApply_1", switching on saves "CarApply_1" in tmpFormType and
     * sets "CarApply_2". Switching off restores "CarApply_1".
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener3 = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The guard keeps "CarApply_2" from ever being saved as the value to restore.
            if (!"CarApply_2".equals(formType)) {
                tmpFormType = formType;
            }
            if (isChecked) {
                isLeader = "1";
                formType = "CarApply_2";
            } else {
                isLeader = "0";
                formType = tmpFormType;
            }
        }
    };

    @OnClick({R.id.back, R.id.btn_book_car_submit, R.id.rl_book_car_time})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_book_car_submit:
                validateForm();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.rl_book_car_time:
                // tvTime is handed to Utils.getDate, and validateForm later reads the time back
                // from tvTime's text.
                Utils.getDate(this,tvTime,false,0);
                break;
            default:
                break;
        }
    }

    //校验输入
    private void validateForm() {
        // All values are trimmed, so input made only of spaces counts as empty below.
        startPlace = etStart.getText().toString().trim();
        endPlace = etEnd.getText().toString().trim();
        pCount = etPcount.getText().toString().trim();
        time = tvTime.getText().toString().trim();
        type1 = tvType1.getText().toString().trim();
        type2 = tvType2.getText().toString().trim();
        reason = etReason.getText().toString().trim();


        // The checks run in this order, and only the first empty field gets a toast. The request
        // starts only when all five are filled. The prefilled applicant fields are not checked.
        if (TextUtils.isEmpty(startPlace)) {
            Toast.makeText(this, "请输入起点", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(endPlace)) {
            Toast.makeText(this, "请输入终点", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pCount)) {
            Toast.makeText(this, "请输入用车人数", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(time)) {
            Toast.makeText(this, "请选择用车时间", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(reason)) {
            Toast.makeText(this, "请输入用车事由", Toast.LENGTH_SHORT).show();
        } else {
            getProcessId();
        }
    }

    /**
     * 获取流程id
     */
    private void getProcessId() {
        // The wait dialog stays open across both requests. It closes on this request's failure or
        // unparseable reply, or in either callback of submit.
        waitDialog.show();

        String url = App.APPHOST + "/CarApply/applyOA.json";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        // formType is read at request time, so the switch positions at the moment of submission
        // choose the form.
        params.addBodyParameter("key", formType);
        params.addBodyParameter("flag", "add");
        params.addBodyParameter("carId", carId);
        params.addBodyParameter("mobileFlag", "m");

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {
                    // Gson fills processId by field name, so the JSON key must be "processId". If
                    // parsing fails, the request stops and submit does not run.
                    ProcessIdBean bean = GsonUtil.jsonToBean(responseInfo.result, ProcessIdBean.class);
                    // The id is kept in a field only to be forwarded to ApproveActivity later.
                    // Submit itself does not send it.
                    processId = bean.processId;
                } catch (Exception e) {
                    waitDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "请求失败,请稍后重试", Toast.LENGTH_SHORT).show();
                    return;
                }

                submit();
            }

            @Override
            public void onFailure(HttpException error, String msg) {

                // A network failure only closes the dialog and shows no message, unlike a failure
                // in submit.
                waitDialog.dismiss();
            }
        });
    }

    /**
     * Holds just the one key read from the reply. Gson skips any other keys in the JSON.
     */
    private class ProcessIdBean {
        private String processId;
    }

    /**
     * 提交
     */
    private void submit() {

        String url = App.APPHOST + "/baseFlow/showSubmit.json";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        // The same formType as the first request is sent, with msg fixed to "Y" and an empty
        // readFlag.
        params.addBodyParameter("key", formType);
        params.addBodyParameter("msg", "Y");
        params.addBodyParameter("readFlag", "");

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {


            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("预约用车请求成功:" + responseInfo.result);

                waitDialog.dismiss();


                // Any reply that contains the text "exception" anywhere is treated as a server
                // error and is not parsed.
                if (responseInfo.result.contains("exception")) {
                    Toast.makeText(BookCarActivity.this, "服务器异常，请重试", Toast.LENGTH_SHORT).show();
                } else {
                    processData(responseInfo.result);
                }

            }

            @Override
            public void onFailure(HttpException e, String msg) {
                LogUtils.e("预约用车请求失败:" + msg);

                waitDialog.dismiss();
                Toast.makeText(getApplicationContext(), "请求失败,请稍后重试", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * 处理返回数据
     *
     * @param result
     */
    private void processData(String result) {

        // The parsed approval data goes in a Bundle as Serializable. The form values go as plain
        // string extras.
        showApproveBean = GsonUtil.jsonToBean(result, ShowApproveBean.class);
        Intent intent = new Intent(this, ApproveActivity.class);
        intent.putExtra("carId", carId);
        intent.putExtra("carNo", carNo);
        intent.putExtra("carType", carType);
        intent.putExtra("personCount", personCount);
        intent.putExtra("flag", "carForm");
        intent.putExtra("flagType", formType);
        intent.putExtra("processId", processId);
        intent.putExtra("reason", reason);
        intent.putExtra("validFlag", validFlag);
        intent.putExtra("useCarType", useCarType);
        intent.putExtra("carDate", time);
        intent.putExtra("startPlace", startPlace);
        // The receiving keys differ from the local names: endPlace is sent as "destination",
        // pCount as "number", time as "carDate" and formType as "flagType".
        intent.putExtra("destination", endPlace);
        intent.putExtra("number", pCount);
        intent.putExtra("isLeader", isLeader);

        Bundle bundle = new Bundle();
        bundle.putSerializable("showApprove", showApproveBean);
        intent.putExtras(bundle);

        startActivity(intent);
        // Finishing here means going back from ApproveActivity skips this form rather than
        // returning to it.
        finish();
    }
}
