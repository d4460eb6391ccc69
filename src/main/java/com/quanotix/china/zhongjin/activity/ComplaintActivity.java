/*
 * Shows one attendance record's sign-in or sign-out details and submits the user's appeal text for
 * it. getData reads the extras "flag" (SIGNIN or SIGNOUT), "explanId", "explanContent" and the
 * AttendanceBean "data", prefills any earlier appeal text, and fills the device, time, type,
 * result and weekday fields from the half of the record that flag selects. Submitting posts sid,
 * type, cpContent and explanId to submitMobileExplaination.json; on errorCode "0" the text goes
 * back to the caller with result code 1. A TextWatcher shows the running length against 340.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.AttendanceBean;
import com.quanotix.china.zhongjin.bean.ResultBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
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

public class ComplaintActivity extends BaseActivity {

	@ViewInject(R.id.tv_complaint_device)
	private TextView tv_complaint_device;
	@ViewInject(R.id.tv_complaint_time)
	private TextView tv_complaint_time;
	@ViewInject(R.id.tv_complaint_sign_type)
	private TextView tv_complaint_sign_type;
	@ViewInject(R.id.tv_complaint_sign_info)
	private TextView tv_complaint_sign_info;
	@ViewInject(R.id.tv_complaint_sign_date)
	private TextView tv_complaint_sign_date;
	@ViewInject(R.id.tv_complaint_length)
	private TextView tv_complaint_length;
	
	@ViewInject(R.id.et_complaint)
	private EditText et_complaint;
	/**
	 * 标题
	 */
	@ViewInject(R.id.tv_head_title)
	private TextView title;
	/**
	 * 返回
	 */
	@ViewInject(R.id.imgbtn_head_back)
	private ImageView back;
	/**
	 * 提交
	 */
	@ViewInject(R.id.tv_head_save)
	private TextView submit;
	
	private AttendanceBean bean;
	/**
	 * "SIGNIN" or "SIGNOUT"; chooses which half of the attendance record is shown and is sent as
	 * the appeal type.
	 */
	private String flag;
	private String explanId = "";
	private String explanContent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initView() {
		// Android requires requestWindowFeature before setContentView, so this order must be kept.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_complaint);
		ViewUtils.inject(this);
		App.getInstance().addActivity(this);
		title.setText("申诉");
		back.setVisibility(View.VISIBLE);
		submit.setVisibility(View.VISIBLE);
		submit.setText("提交");
		
		et_complaint.addTextChangedListener(textWatcher);
	}

	@Override
	public void initData() {
		getData();
	}
	/**
	 * 初始数据
	 */
	private void getData(){
		try {
			flag = getIntent().getStringExtra("flag");
			explanId = getIntent().getStringExtra("explanId");
			explanContent = getIntent().getStringExtra("explanContent");
			bean = (AttendanceBean)getIntent().getSerializableExtra("data");
			if(!TextUtils.isEmpty(explanContent)){
				et_complaint.setText(explanContent);
			}
		} catch (Exception e) {
		}
		// The sign-out device is used for SIGNOUT and the sign-in device for any other flag;
		// "MOBILE" shows the mobile label and any other value the desktop label.
		if((flag.equals("SIGNOUT") ? bean.attendance.signOutDevice : bean.attendance.signInDevice).equals("MOBILE")){
			tv_complaint_device.setText("移动端");//设备
		}else{
			tv_complaint_device.setText("电脑端");
		}
		// For a flag other than SIGNIN or SIGNOUT, the time, type, result and date fields stay
		// blank.
		if(flag.equals("SIGNIN")){
			tv_complaint_time.setText(Utils.getHM(bean.attendance.signInTime));
			tv_complaint_sign_type.setText("签到");
			tv_complaint_sign_info.setText(bean.attendance.inResult);
			tv_complaint_sign_date.setText(Utils.getWeekDay(bean.attendance.signInTime));
		}else if(flag.equals("SIGNOUT")){
			tv_complaint_time.setText(Utils.getHM(bean.attendance.signOutTime));
			tv_complaint_sign_type.setText("签退");
			tv_complaint_sign_info.setText(bean.attendance.outResult);
			tv_complaint_sign_date.setText(Utils.getWeekDay(bean.attendance.signOutTime));
		}
	}
	
	
	@OnClick({R.id.imgbtn_head_back,R.id.tv_head_save})
	private void onClick(View v){
		switch (v.getId()) {
		//返回
		case R.id.imgbtn_head_back:
			finish();
			break;
		//提交申诉
		case R.id.tv_head_save:
			submit();
			break;
		default:
			break;
		}
	}
	
	
	private void submit(){
		final String str = et_complaint.getText().toString().trim();
		if(TextUtils.isEmpty(str)){
			Toast.makeText(this, "请输入申诉内容", Toast.LENGTH_SHORT).show();
		}else{
			String url = App.APPHOST + "/explaination/submitMobileExplaination.json";
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configCookieStore(App.cookieStore);
			RequestParams params = new RequestParams();
			// sid is the attendance record's id and type repeats flag, so the server knows which
			// sign event is appealed.
			params.addBodyParameter("sid", bean.attendance.id);
			params.addBodyParameter("type", flag);
			params.addBodyParameter("cpContent", str);
			params.addBodyParameter("explanId", explanId);
			LogUtils.e("url:" + url);
			LogUtils.e("sid:" + bean.attendance.id + "--type:" + flag + "--content:" + et_complaint.getText().toString().trim());
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.d("申诉请求成功:" + responseInfo.result);
					// Stored on every HTTP success, before the reply is parsed, so it is set even
					// when errorCode is not "0".
					SharedPreferencesUtil.saveStringData(ComplaintActivity.this, "sign_com", "1");
					try {
						ResultBean bean = GsonUtil.jsonToBean(responseInfo.result, ResultBean.class);
						// This endpoint uses "0" for success, unlike the disk endpoints which use
						// "1".
						if(bean.errorCode.equals("0")){
							Toast.makeText(ComplaintActivity.this, "申诉成功", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							// Returns the submitted text under "data" so the caller can show it
							// without reloading.
							intent.putExtra("data", str);
							setResult(1, intent);
							finish();
						}else{
							// The server's msg is shown through the application context, which
							// stays valid after this activity finishes on the next line.
							Toast.makeText(getApplicationContext(),bean.msg, Toast.LENGTH_SHORT).show();
							finish();
						}
					} catch (Exception e) {
						LogUtils.e("申诉解析失败:" + e.toString());
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtils.e("申诉请求失败:" + msg);
					Toast.makeText(ComplaintActivity.this, "error", Toast.LENGTH_SHORT).show();
					// A network failure also closes the screen, so the typed text is not kept.
					finish();
				}
			});
		}
	}
	
	
	TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			LogUtils.e("onTextChanged");
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			LogUtils.e("beforeTextChanged");
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			LogUtils.e("afterTextChanged");
			// Counter text is the current length over 340, e.g. 25 characters shows "25 / 340".
			tv_complaint_length.setText(s.length() + " / 340");
		}
	};

}
