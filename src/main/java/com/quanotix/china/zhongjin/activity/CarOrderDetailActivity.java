/*
 * Shows the details of one car booking, fetched once by the record id passed in the intent.
 * initData reads the id and calls getData, which posts it to the server. processData parses the
 * reply into CarOrderDetailBean and setValue copies its fields into the injected text views. A
 * non-success code or a parse exception shows a toast and closes the screen. A network failure
 * only dismisses the wait dialog and leaves the fields blank.
 */
package com.quanotix.china.zhongjin.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.CarOrderDetailBean;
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
 * 
 * 申请车预览详情界面
 * 
 */
public class CarOrderDetailActivity extends BaseActivity{
	
	@ViewInject(R.id.tv_car_order_detail_name)
	private TextView tvName;
	@ViewInject(R.id.tv_car_order_detail_carno)
	private TextView tvCarno;
	@ViewInject(R.id.tv_car_order_detail_pcount)
	private TextView tvPcount;
	@ViewInject(R.id.tv_car_order_detail_date)
	private TextView tvDate;
	@ViewInject(R.id.tv_car_order_detail_start)
	private TextView tvStart;
	@ViewInject(R.id.tv_car_order_detail_end)
	private TextView tvEnd;
	@ViewInject(R.id.tv_car_order_detail_other)
	private TextView tvOther;
	@ViewInject(R.id.tv_car_order_detail_isLeader)
	private TextView tvIsLeader;
	@ViewInject(R.id.tv_car_order_detail_apply_time)
	private TextView tvApplyTime;
	@ViewInject(R.id.tv_car_order_detail_user)
	private TextView tvUser;
	
	
	
	private CarOrderDetailBean bean;
	private CarOrderDetailBean.Data mData;
	private String id;
	private WaitDialog waitDialog;
	
	private String carName;
	
	@ViewInject(2131165667)
	private ImageView back;
	
	
	
	@ViewInject(2131165689)
	private  TextView title;
	

	@Override
	public void initView() {
		setContentView(R.layout.activity_car_order_detail);
		ViewUtils.inject(this);
		
		waitDialog = new WaitDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		title.setText("预约详情");
	}

	@Override
	public void initData() {
		id = getIntent().getStringExtra("id");
		carName = getIntent().getStringExtra("carName");
		// Loaded only once here, unlike CarDetailActivity, which reloads on every resume.
		getData();
	}
	
	private void getData(){
		waitDialog.show();
		String url = App.APPHOST + "/carApp/queryMyCarFashionDetail" ;
		HttpUtils httpUtils = new HttpUtils();
		// Sends the shared session cookies with the request.
		httpUtils.configCookieStore(App.cookieStore);
		RequestParams params = new RequestParams();
		params.addBodyParameter("id",id);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("车辆预约详情请求成功:"+responseInfo.result);
				processData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("车辆预约详情请求失败:"+msg);
				// The screen stays open with empty fields; no message is shown.
				waitDialog.dismiss();
			}
		});
	}
	
	private void processData(String result) {
		try{
			// Dismissing first means the dialog is closed on every path, including the ones that
			// finish the activity.
			waitDialog.dismiss();
			bean = GsonUtil.jsonToBean(result, CarOrderDetailBean.class);
			// Only errorCode "1" is success; a null errorCode throws and falls into the same
			// toast-and-close path.
			if(bean.errorCode.equals("1")){
				mData = bean.data;
				setValue();
			}else{
				Toast.makeText(CarOrderDetailActivity.this, "未知异常", Toast.LENGTH_SHORT).show();
				finish();
			}
		}catch(Exception e){
			LogUtils.e("车辆预约详情解析失败:"+e);
			Toast.makeText(CarOrderDetailActivity.this, "未知异常", Toast.LENGTH_SHORT).show();
			finish();
		}

	}
	
	private void setValue(){
		// The name field shows the car type from the reply.
		tvName.setText(mData.carType);
		tvCarno.setText(mData.carNo);
		tvUser.setText(mData.creatorName);
		tvApplyTime.setText(mData.carApplyTime);
		// The comparison is null-safe: "Y" shows 是, while null or any other value shows 否.
		if("Y".equals(mData.isLeader)){
			tvIsLeader.setText("是");
		}else{
			tvIsLeader.setText("否");
		}
		// The booked date is formatted by Utils.formateDate in mode 2 before display.
		tvDate.setText(Utils.formateDate(mData.bookedDate,2));
		tvStart.setText(mData.startPlace);
		tvEnd.setText(mData.destination);
		tvPcount.setText(mData.personCount);
		tvOther.setText(mData.reason);
	}
	
	@OnClick(2131165667)
	private void onClick(View v){
		switch (v.getId()) {
		case 2131165667:
			finish();
			break;

		default:
			break;
		}
	}

}
