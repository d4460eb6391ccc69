/*
 * Collects a post and a handler for a workflow task, then acts on them according to the "flag"
 * extra. For flag "1" it posts a delegation to the server. For the other flags it hands the chosen
 * post and handler (and, when adding a sign, the node name and sign order) either back to the
 * caller as a result or forward to InformPostActivity. The post is picked through
 * PostHandlerActivity with request code 0, and that result triggers getHandlerById. getHandlerById
 * preselects the first handler and keeps the whole list in bean for the handler picker (request
 * code 1). pId, pName, hId and hName are shared between these results and the submit paths.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.CodeBean;
import com.quanotix.china.zhongjin.bean.DelegationHandlerBean;
import com.quanotix.china.zhongjin.bean.JSObjBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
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
 * 转授权、加签界面
 */
public class DelegationActivity extends BaseActivity {
	@ViewInject(R.id.iv_delegation_method)
	private ImageView iv_delegation_method;
	@ViewInject(R.id.tv_delegation_method)
	private TextView tv_delegation_method;
	// 岗位
	@ViewInject(R.id.iv_delegation_post)
	private ImageView iv_delegation_post;
	@ViewInject(R.id.tv_delegation_post)
	private TextView tv_delegation_post;
	// 处理人
	@ViewInject(R.id.iv_delegation_handler)
	private ImageView iv_delegation_handler;
	@ViewInject(R.id.tv_delegation_handler)
	private TextView tv_delegation_handler;
	//通知顺序
	@ViewInject(R.id.ll_delegation_inform)
	private LinearLayout ll_delegation_inform;
	@ViewInject(R.id.tv_delegation_order)
	private TextView tv_delegation_order;
	// 串联、并联方式选择弹窗
	private PopupWindow popupMethodWindow;
	// 弹窗中的两个选项
	private TextView tv_method1;
	private TextView tv_method2;
	//上个页面传递的js对象
	private JSObjBean jsObj;
	//上个页面传递的实例id
	private String instId;
	//确定、取消按钮
	@ViewInject(R.id.btn_delegation_ok)
	private Button btn_delegation_ok;
	@ViewInject(R.id.btn_delegation_no)
	private Button btn_delegation_no;
	//页面跳转
	private Intent intent;
	//页面跳转时携带的数据
	private Bundle bundle;
	//处理人数据
	private DelegationHandlerBean bean;
	/**
	 * Chooses the title and the OK action: "1" delegates, "2" informs, "3" adds a sign with the
	 * order row shown, and "4" or "7" run processedAddSign.
	 */
	private String flag;
	/**
	 * When this is "detail", inform, addSign and processedAddSign start InformPostActivity with
	 * the choices instead of only returning a result.
	 */
	private String from;
	private String id;
	/**
	 * pId and pName come from the post picker result (request code 0).
	 */
	private String pId;
	private String pName;
	/**
	 * hId and hName are set either by the first entry of the handler fetch or by the handler
	 * picker result (request code 1).
	 */
	private String hId;
	private String hName;
	//节点名称
	@ViewInject(R.id.et_delegation_nodename)
	private EditText et_delegation_nodename;
	/**
	 * informFlag and informType are only passed through to InformPostActivity; informType is
	 * forwarded only by inform.
	 */
	private String informFlag;
	private String informType;
	@ViewInject(R.id.nav_back)
	private ImageView nav_back;
	@ViewInject(R.id.nav_title)
	private TextView nav_title;
	//存放处理人的集合
	private List<String[]> handlerList = new ArrayList<String[]>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_delegation);
		ViewUtils.inject(this);
		App.getInstance().addActivity(this);

		// Any exception while reading the extras is caught and ignored, so the fields not yet read
		// stay null.
		try {
			jsObj = (JSObjBean) getIntent().getSerializableExtra("jsObj"); 
			id = getIntent().getStringExtra("id");
			instId = getIntent().getStringExtra("instId");
			flag = getIntent().getStringExtra("flag");
			from= getIntent().getStringExtra("from");
			informFlag = getIntent().getStringExtra("informFlag");
			informType = getIntent().getStringExtra("informType");
		} catch (Exception e) {
		}
		if(flag.equals("1")){
			nav_title.setText("转授权");
		}else if(flag.equals("2")||flag.equals("3")||flag.equals("4")||flag.equals("7")){
			nav_title.setText("添加");
		}
		// Only the add-sign flag shows the order row, which displays the shared App.addSignOrder
		// value that addSign also sends as "signOrder".
		if(flag.equals("3")){
			ll_delegation_inform.setVisibility(View.VISIBLE);
			tv_delegation_order.setText(App.addSignOrder+"");
		}else{
			ll_delegation_inform.setVisibility(View.GONE);
		}
		
		// The popup is built once here, so showMethodPicker can only toggle an existing window.
		initMethodPopup();
	}


	@Override
	public void initView() {
		
	}
	@Override
	public void initData() {
		
	}
	
	/** 显示或关闭方式选择器 */
	private void showMethodPicker(){
		// Clicking the method text or its icon while the popup is open closes it instead of
		// opening it a second time.
		if(popupMethodWindow.isShowing()){
			popupMethodWindow.dismiss();
		}else{
			popupMethodWindow.showAsDropDown(tv_delegation_method);
		}
	}
	//初始化方式选择控件
	private void initMethodPopup(){
		View v = View.inflate(getApplicationContext(), R.layout.pop_gender, null);
		tv_method1 = (TextView)v.findViewById(R.id.tv_pop_gender_m);
		tv_method2 = (TextView)v.findViewById(R.id.tv_pop_gender_f);
		tv_method1.setText("串联");
		tv_method2.setText("并联");
		tv_method1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_delegation_method.setText("串联");
				popupMethodWindow.dismiss();
			}
		});
		tv_method2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_delegation_method.setText("并联");
				popupMethodWindow.dismiss();
			}
		});
		// The width is fixed at 700 pixels, and the height wraps the two option rows.
		popupMethodWindow = new PopupWindow(v, 700, LayoutParams.WRAP_CONTENT);
		//设为可获得焦点
		popupMethodWindow.setFocusable(true);
		//点击外部区域消失
		popupMethodWindow.setOutsideTouchable(true);
		// Color 0 gives a fully transparent background. On older Android versions, PopupWindow
		// needs a background before outside touches and the back key dismiss it.
		popupMethodWindow.setBackgroundDrawable(new ColorDrawable(0));
		//设置动画效果
		popupMethodWindow.setAnimationStyle(android.R.style.Animation_Dialog);
	}
	//根据岗位id获取任务处理人
	private void getHandlerById(String id){
		// Uses App.cookieStore so the request carries the same session cookies as the app's other
		// requests.
		final String url = App.APPHOST+App.processPath+"/getUserL.json";
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCookieStore(App.cookieStore);
		RequestParams params = new RequestParams();
		params.addBodyParameter("positionId", id);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("获取管理人数据成功:"+responseInfo.result);
				Log.i("handlertest", "ulr是："+url);
				Log.i("handlertest", "获取到的数据是："+responseInfo.result);
				// The server replies with a bare JSON array, so it is wrapped as {"list": ...} for
				// Gson to fill bean.list. For example, [["u1","Name1"]] gives one entry with id
				// "u1" and name "Name1".
				bean = GsonUtil.jsonToBean("{\"list\":"+responseInfo.result+"}", DelegationHandlerBean.class);
				handlerList.clear();
				// The first handler is preselected. On an empty list the handler field, hId and
				// hName are cleared.
				if(bean.list.size()>0){
					handlerList.addAll(bean.list);
					tv_delegation_handler.setText(handlerList.get(0)[1]);
					hId = handlerList.get(0)[0];
					hName = handlerList.get(0)[1];
				}else{
					tv_delegation_handler.setText("");
					hId = null;
					hName = null;
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				LogUtils.e("获取管理人数据失败:"+s);
			}
		});
	}
	/**
	 * xUtils binds these view ids to this method when ViewUtils.inject runs in onCreate.
	 */
	@OnClick({R.id.nav_back,R.id.tv_delegation_method,R.id.iv_delegation_method,
			R.id.tv_delegation_handler,R.id.iv_delegation_handler,
			R.id.tv_delegation_post,R.id.iv_delegation_post,
			R.id.btn_delegation_ok,R.id.btn_delegation_no})
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back:
			finish();
			break;
		case R.id.btn_delegation_no:
			//关闭
			finish();
			break;
		case R.id.btn_delegation_ok:
			//提交
			String post = tv_delegation_post.getText().toString().trim();
			String handler = tv_delegation_handler.getText().toString().trim();
			// Only the displayed texts are checked here, not pId or hId, so a filled post text is
			// enough to pass this check.
			if(TextUtils.isEmpty(post)){
				Toast.makeText(getApplicationContext(), "请选择岗位", Toast.LENGTH_SHORT).show();
				break;
			}
			if(TextUtils.isEmpty(handler)){
				Toast.makeText(getApplicationContext(), "请选择处理人", Toast.LENGTH_SHORT).show();
				break;
			}
			LogUtils.e("flag:"+flag+"from:"+from);
			// Dispatches on flag; any flag other than "1", "2", "3", "4" or "7" does nothing after
			// validation.
			if(flag.equals("1")){
				//转授权
				submit();
			}else if(flag.equals("2")){
				inform();
			}else if(flag.equals("3")){
				//加签
				addSign();
			}else if(flag.equals("4")||flag.equals("7")){
				processedAddSign();
			}
			break;
		case R.id.tv_delegation_method:
		case R.id.iv_delegation_method:
			showMethodPicker();
			break;
		case R.id.tv_delegation_post:		
		case R.id.iv_delegation_post:	
			// Both branches start the same post picker: flag "0" with the task id and jsObj, under
			// request code 0, whose result is handled in onActivityResult case 0.
			if(flag.equals("4")||flag.equals("7")){
				this.intent = new Intent(getApplicationContext(),PostHandlerActivity.class);
				this.intent.putExtra("flag", "0");
				this.intent.putExtra("id", id);
				bundle = new Bundle();
				bundle.putSerializable("jsObj", jsObj);
				this.intent.putExtras(bundle);
				startActivityForResult(intent,0);
			}else{
				this.intent = new Intent(getApplicationContext(),PostHandlerActivity.class);
				this.intent.putExtra("flag", "0");
				this.intent.putExtra("id", id);
				bundle = new Bundle();
				bundle.putSerializable("jsObj", jsObj);
				this.intent.putExtras(bundle);
				startActivityForResult(intent,0);
			}
			break;
		case R.id.tv_delegation_handler:
		case R.id.iv_delegation_handler:
			// A post must be chosen first, because bean only holds the handlers fetched for the
			// selected post.
			String postStr = tv_delegation_post.getText().toString().trim();
			if(TextUtils.isEmpty(postStr)){
				Toast.makeText(getApplicationContext(), "请先选择岗位", Toast.LENGTH_SHORT).show();
				break;
			}
			this.intent = new Intent(getApplicationContext(),PostHandlerActivity.class);
			this.intent.putExtra("flag", "1");
			bundle = new Bundle();
			// The fetched handler data is handed to the picker with flag "1". Its choice returns
			// under request code 1.
			bundle.putSerializable("data", bean);
			this.intent.putExtras(bundle);
			startActivityForResult(intent,1);
			break;
		}
	}
	/**
	 * Stores "pfinish" = "1" in shared preferences; it is called only after the delegation request
	 * returns a parsed response.
	 */
	private void parentFinish(){
		SharedPreferencesUtil.saveStringData(getApplicationContext(), "pfinish", "1");
	}
	
	/**
	 * Posts the task id from jsObj and the selected handler id. Once any response is parsed,
	 * whether its code is "true" or not, the screen sets pfinish and closes. On an HTTP failure it
	 * stays open with a toast, so the user can try again.
	 */
	private void submit(){
		LogUtils.e("提交-------------------------");
		final String url = App.APPHOST + "/m/activiti/saveDelegation.json";
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCookieStore(App.cookieStore);
		RequestParams params = new RequestParams();
		params.addBodyParameter("taskId", jsObj.taskId);
		params.addBodyParameter("userId", hId);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("转授权请求成功:"+responseInfo.result);
				CodeBean codeBean = GsonUtil.jsonToBean(responseInfo.result, CodeBean.class);
				// The response code is compared as the string "true", not as a boolean.
				if(codeBean.code.equals("true")){
					Toast.makeText(getApplicationContext(), "转授权成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), codeBean.msg, Toast.LENGTH_SHORT).show();
				}
				parentFinish();
				finish();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				LogUtils.e("转授权请求失败:"+s);
				Toast.makeText(DelegationActivity.this, "转授权失败:"+s, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * From the detail page, the choices plus id, informFlag, informType and result "1" go forward
	 * to InformPostActivity and this screen closes. Otherwise they return to the caller with
	 * result code 1.
	 */
	private void inform(){
		if(!TextUtils.isEmpty(from)&&from.equals("detail")){
			Intent intent2 = new Intent(getApplicationContext(),InformPostActivity.class);
			intent2.putExtra("pId", pId);
			intent2.putExtra("pName", pName);
			intent2.putExtra("hId", hId);
			intent2.putExtra("hName", hName);
			//其他信息
			intent2.putExtra("from", from);
			intent2.putExtra("result", "1");
			intent2.putExtra("id", id);
			intent2.putExtra("informFlag", informFlag);
			intent2.putExtra("informType", informType);
			Bundle bundle = new Bundle();
			bundle.putSerializable("jsObj", jsObj);
			intent2.putExtras(bundle);
			startActivity(intent2);
			finish();
		}else{
			Intent i1 = new Intent();
			i1.putExtra("pId", pId);
			i1.putExtra("pName", pName);
			i1.putExtra("hId", hId);
			i1.putExtra("hName", hName);
			setResult(1,i1);
			finish();
		}
	}
	
	/**
	 * Same two routes as inform, with the node name and App.addSignOrder as a string added. For
	 * example, an order of 2 is sent as "2".
	 */
	private void addSign(){
		String nodename = et_delegation_nodename.getText().toString().trim();
		//从详情页面进入
		if(!TextUtils.isEmpty(from)&&from.equals("detail")){
			Intent intent2 = new Intent(getApplicationContext(),InformPostActivity.class);
			intent2.putExtra("pId", pId);
			intent2.putExtra("pName", pName);
			intent2.putExtra("hId", hId);
			intent2.putExtra("hName", hName);	
			intent2.putExtra("nodeName", nodename);	
		
			//其他信息
			intent2.putExtra("from", from);
			intent2.putExtra("result", "1");
			intent2.putExtra("signOrder", App.addSignOrder+"");
			intent2.putExtra("id", id);
			intent2.putExtra("informFlag", informFlag);
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("jsObj", jsObj);
			intent2.putExtras(bundle);
			startActivity(intent2);
			finish();
		}else{
			Intent i1 = new Intent();
			i1.putExtra("pId", pId);
			i1.putExtra("pName", pName);
			i1.putExtra("hId", hId);
			i1.putExtra("hName", hName);
			i1.putExtra("nodeName", nodename);
			i1.putExtra("signOrder", App.addSignOrder+"");
			LogUtils.e("pid:"+pId+"--pname:"+pName+"--hid:"+hId+"--hname:"+hName+"--addsing:"+App.addSignOrder);
			setResult(1,i1);
			finish();
		}
		
	}
	
	/**
	 * On the detail route, instId is passed as well, and the current flag ("4" or "7") is sent as
	 * informFlag.
	 */
	private void processedAddSign(){
		//从详情页面进入
		if(!TextUtils.isEmpty(from)&&from.equals("detail")){
			Intent intent2 = new Intent(getApplicationContext(),InformPostActivity.class);
			intent2.putExtra("pId", pId);
			intent2.putExtra("pName", pName);
			intent2.putExtra("hId", hId);
			intent2.putExtra("hName", hName);
	
			//其他信息
			intent2.putExtra("from", from);
			intent2.putExtra("result", "1");
			intent2.putExtra("id", id);
			intent2.putExtra("instId", instId);
			intent2.putExtra("informFlag", flag);
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("jsObj", jsObj);
			intent2.putExtras(bundle);
			startActivity(intent2);
			finish();
		}
		Intent i1 = new Intent();
		i1.putExtra("pId", pId);
		i1.putExtra("pName", pName);
		i1.putExtra("hId", hId);
		i1.putExtra("hName", hName);
		setResult(1,i1);
		finish();
		
	}
	
	/**
	 * 接受被启动Activity返回的数据
	 * requestCode 你在启动Activity的时候传递过去的请求码
	 * resultCode 被启动Activity回传数据的时候传递过来的结果码
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; whenever data is present, requestCode alone selects which
		// field pair is updated.
		LogUtils.e("requestCode:"+requestCode+"--resultCode:"+resultCode+"--data:"+data);
		if(data!=null){
				Bundle extras = data.getExtras();
				switch(requestCode){
				// Choosing a post immediately refetches handlers, so any handler shown before is
				// replaced by the new post's first handler or cleared.
				case 0:
				pId = extras.getString("pId");
				pName = extras.getString("pName");
				tv_delegation_post.setText(pName);
				getHandlerById(pId);
				LogUtils.e("pid:"+pId+"--pname:"+pName);
				break;
				// A handler picked here overrides the one preselected by getHandlerById.
				case 1:
					hId = extras.getString("hId");
					hName = extras.getString("hName");
					tv_delegation_handler.setText(hName);
					LogUtils.e("hId:"+hId+"--hName:"+hName);
					break;
				}
			}
		
		}
}
