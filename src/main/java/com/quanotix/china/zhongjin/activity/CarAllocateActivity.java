/*
 * Shows a pending car booking passed in through the "data" intent extra, lets the dispatcher pick
 * a car and a driver, and posts the arrangement to the server. initData fills the read-only fields
 * from the booking and then calls getData, which asks the server for the arrangement to learn the
 * creator's id. Tapping the car or driver field opens CarAllocateInfoActivity with request code 0
 * or 1, and onActivityResult stores the picked id and shows its name. submit sends the booking
 * fields together with creatorId, carId and driverId. Every request uses App.cookieStore, so all
 * calls share one cookie session.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.ArrangeBean;
import com.quanotix.china.zhongjin.bean.CarAllocateInfoBean;
import com.quanotix.china.zhongjin.bean.CodeBean;
import com.quanotix.china.zhongjin.bean.ResultBean;
import com.quanotix.china.zhongjin.bean.ToAllocateBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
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
 * 文件描述：用车调配
 */
public class CarAllocateActivity extends BaseActivity {

    /**
     * Reused for each picker launch and only needed until startActivityForResult is called.
     */
    private Intent intent;
    /**
     * Booking received from the launching screen; getData, submit and cancelTask all read its id,
     * so initData must set it first.
     */
    private ToAllocateBean.Rows rows;
    private WaitDialog waitDialog;
    /**
     * Last entry returned by the picker, which is a car or a driver depending on the request code.
     */
    private CarAllocateInfoBean.Data returnData;

    private String carId;//用车id
    private String driverId;//司机
    /**
     * Set only by getData when the server answers with errorCode "1"; otherwise it stays null and
     * submit sends it as null.
     */
    private String creatorId;//创建人id

    @ViewInject(R.id.ll_car_allocate_refuseReason)
    private LinearLayout ll_car_allocate_refuseReason;

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.back)
    private ImageView back;

    @ViewInject(R.id.btn_car_allocate_submit)
    private Button btn_car_allocate_submit;

    @ViewInject(R.id.et_car_allocate_aptime)
    private EditText et_car_allocate_aptime;
    @ViewInject(R.id.et_car_allocate_leader)
    private EditText et_car_allocate_leader;
    @ViewInject(R.id.et_car_allocate_user)
    private EditText et_car_allocate_user;
    @ViewInject(R.id.et_car_allocate_date)
    private EditText et_car_allocate_date;
    @ViewInject(R.id.et_car_allocate_dp)
    private EditText et_car_allocate_dp;
    @ViewInject(R.id.et_car_allocate_pct)
    private EditText et_car_allocate_pct;
    @ViewInject(R.id.et_car_allocate_type)
    private EditText et_car_allocate_type;
    @ViewInject(R.id.et_car_allocate_out)
    private EditText et_car_allocate_out;
    @ViewInject(R.id.et_car_allocate_from)
    private EditText et_car_allocate_from;
    @ViewInject(R.id.et_car_allocate_to)
    private EditText et_car_allocate_to;

    @ViewInject(R.id.et_car_allocate_car)
    private EditText et_car_allocate_car;
    @ViewInject(R.id.et_car_allocate_driver)
    private EditText et_car_allocate_driver;
    @ViewInject(R.id.tv_car_allocate_refuseReason)
    private TextView tv_car_allocate_refuseReason;

    @Override
    public void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_car_allocate);
        ViewUtils.inject(this);
        title.setText("待派车");

        // Shared by all three requests; each one shows it before sending and dismisses it in both
        // callbacks.
        waitDialog=new WaitDialog(this,android.R.style.Theme_Translucent_NoTitleBar);

    }

    @Override
    public void initData() {
        try {
            // The catch below also covers getData's setup, so a missing or mistyped extra is
            // printed rather than crashing the screen.
            rows = (ToAllocateBean.Rows) getIntent().getSerializableExtra("data");

            if (rows!=null){

                // Only "Y" is shown as 是; any other value, null included, is shown as 否.
                if ("Y".equals(rows.isLeader)){
                    et_car_allocate_leader.setText("是");
                }else {
                    et_car_allocate_leader.setText("否");
                }
                et_car_allocate_aptime.setText(Utils.formateDate(rows.createDate,1));;
                et_car_allocate_user.setText(rows.creatorName);
                et_car_allocate_date.setText(Utils.formateDate(rows.bookedDate,1));
                et_car_allocate_dp.setText(rows.organizationName);
                et_car_allocate_pct.setText(rows.personCount);
                // Only "PERSONAL" maps to 个人; every other value, null included, is shown as 公务.
                if ("PERSONAL".equals(rows.useCarType)){
                    et_car_allocate_type.setText("个人");
                }else {
                    et_car_allocate_type.setText("公务");
                }
                // true is shown as 市外 and false as 本市; submit sends the same flag as "1" or "0".
                et_car_allocate_out.setText(rows.validFlag?"市外":"本市");
                et_car_allocate_from.setText(rows.startPlace);
                et_car_allocate_to.setText(rows.destination);
            }

            getData();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts only the booking id; the reply is read just for the creator's id that submit needs.
     */
    private void getData() {
        waitDialog.show();

        String url = App.APPHOST + "/carApp/arrangeCar";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", rows.id);

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("请求成功:" + responseInfo.result);
                waitDialog.dismiss();
                try {

                    ArrangeBean arrangeBean = GsonUtil.jsonToBean(responseInfo.result,ArrangeBean.class);
                    // Any other errorCode leaves creatorId unchanged and shows nothing; a body
                    // that fails to parse, or a null errorCode, throws and closes the screen
                    // through finishThis.
                    if (arrangeBean.errorCode.equals("1")){
                        creatorId = arrangeBean.data.createUserId;
                    }

                } catch (Exception e) {
                    finishThis();
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                waitDialog.dismiss();
                finishThis();
            }
        });
    }

    /**
     * Shared failure path for getData and cancelTask: shows a retry toast, then closes this
     * screen.
     */
    private void finishThis() {
        Toast.makeText(this,"请求失败,请稍后重试",Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * The request code tells which picker answered: 0 is the car list and 1 is the driver list.
     * When the picker closes without a result, data is null, the read throws, and the empty catch
     * leaves the current choice unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            LogUtils.e("requestCode:"+requestCode+"--"+"resultCode:"+resultCode);
            returnData = (CarAllocateInfoBean.Data) data.getSerializableExtra("rd");
            if (requestCode==0){
                LogUtils.e(returnData.carNo);
                // submit checks this text for emptiness but sends carId, so the two are set
                // together here.
                et_car_allocate_car.setText(returnData.carNo);
                carId = returnData.id;

            }else if (requestCode==1){
                et_car_allocate_driver.setText(returnData.driverName);
                driverId = returnData.id;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Bound by xUtils; the car and driver EditTexts act as buttons that open the picker instead of
     * taking typed text.
     */
    @OnClick({
            R.id.back,
            R.id.et_car_allocate_car,
            R.id.et_car_allocate_driver,
            R.id.btn_car_allocate_submit,
            R.id.btn_car_allocate_refuse})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;

            case R.id.et_car_allocate_car://选择车辆
                intent = new Intent(this,CarAllocateInfoActivity.class);
                // flag "0" makes the picker list cars; request code 0 is what onActivityResult
                // uses to route the reply.
                intent.putExtra("flag","0");
                startActivityForResult(intent,0);
                break;

            case R.id.et_car_allocate_driver://选择司机
                intent = new Intent(this,CarAllocateInfoActivity.class);
                // flag "1" switches the picker to drivers; request code 1 routes the reply to the
                // driver field.
                intent.putExtra("flag","1");
                startActivityForResult(intent,1);
                break;

            case R.id.btn_car_allocate_submit:
                String carStr = et_car_allocate_car.getText().toString();
                String driverStr = et_car_allocate_driver.getText().toString();

                // The car is checked first, so when both fields are empty only the car prompt
                // appears.
                if (TextUtils.isEmpty(carStr)){
                    Toast.makeText(this,"请选择用车",Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(driverStr)){
                    Toast.makeText(this,"请选择司机",Toast.LENGTH_SHORT).show();
                }else {
                    submit();
                }
                break;

            // Refusing just closes the screen without sending anything.
            case R.id.btn_car_allocate_refuse:
                finish();
                break;
        }
    }

    /**
     * Sends the booking back with the chosen car and driver; the server reply decides whether the
     * screen closes.
     */
    private void submit() {
        waitDialog.show();

        String url = App.APPHOST + "/carReservation/saveArrangeCar";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", rows.id);
        // creatorId comes from getData's reply and is null if that reply did not have errorCode
        // "1".
        params.addBodyParameter("creator.id", creatorId);
        params.addBodyParameter("creservationStatus", rows.reservationStatus);
        // Boolean encoded as "1" for true and "0" for false.
        params.addBodyParameter("validFlag", rows.validFlag?"1":"0");
        params.addBodyParameter("car.id", carId);
        params.addBodyParameter("driver.id", driverId);
        params.addBodyParameter("creatorName", rows.creatorName);
        // Uses the one-argument formateDate, unlike the mode-1 form used to display the same date.
        params.addBodyParameter("bookedDate", Utils.formateDate(rows.bookedDate));
        params.addBodyParameter("organizationName", rows.organizationName);
        params.addBodyParameter("personCount", rows.personCount);
        params.addBodyParameter("useCarType", rows.useCarType);
        params.addBodyParameter("startPlace",rows.startPlace);
        params.addBodyParameter("destination", rows.destination);

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                waitDialog.dismiss();
                LogUtils.e("提交用车调配请求成功:" + responseInfo.result);
                try {

                    CodeBean codeBean = GsonUtil.jsonToBean(responseInfo.result,CodeBean.class);
                    // Only msg "success" closes the screen. Any other msg is shown as a toast and
                    // the screen stays open for another try; a null msg throws and shows the
                    // generic failure toast.
                    if (codeBean.msg.equals("success")){
                        Toast.makeText(CarAllocateActivity.this,"提交成功",Toast.LENGTH_SHORT).show();
                        finish();
                    }else {
                        Toast.makeText(CarAllocateActivity.this,codeBean.msg,Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    Toast.makeText(CarAllocateActivity.this,"提交失败,请稍后重试",Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(HttpException e, String msg) {
                LogUtils.e("提交用车调配请求失败:" + msg);
                waitDialog.dismiss();
                Toast.makeText(CarAllocateActivity.this,"提交失败，请稍后重试",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the booking id with status "04" to the reservation update endpoint. A "success" reply
     * closes the screen, other replies leave it open with no message, and parse or network
     * failures close it through finishThis.
     */
    private void cancelTask() {
        waitDialog.show();

        String url = App.APPHOST + "/carApp/updateCarReservation";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", rows.id);
        params.addBodyParameter("status", "04");

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("取消任务请求成功：" + responseInfo.result);
                waitDialog.dismiss();
                try {

                    ResultBean resultBean = GsonUtil.jsonToBean(responseInfo.result,ResultBean.class);
                    if (resultBean.msg.equals("success")){
                        Toast.makeText(CarAllocateActivity.this,"取消成功",Toast.LENGTH_SHORT).show();
                        finish();
                    }

                } catch (Exception e) {
                    finishThis();
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                LogUtils.e("取消任务请求失败：" + msg);
                waitDialog.dismiss();
                finishThis();
            }
        });
    }

}
