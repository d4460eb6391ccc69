/*
 * Collects approval search filters and returns them to the calling page with result code 1:
 * applicant, entity name, a business type id and a status from "1" to "5". onCreate injects the
 * views and shows the status row instead of the type row when the "flag" extra is "1". It then
 * calls getData, whose POST response processData parses into the shared list behind the type
 * ListView. A type comes either from a row tap, which keeps at most one row selected, or from
 * PendingListActivity through onActivityResult. Reset clears every filter, and confirm packs them
 * into the result Intent.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.PendingListAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.PendingListBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.view.WaitDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/*
 * 审批搜索页面
 */
public class ApproveSearchActivity extends BaseActivity {
	

	@ViewInject(R.id.et_approve_search_user)
	private TextView et_approve_search_user;//申请人
	
	@ViewInject(R.id.et_approve_search_entityname)
	private TextView et_approve_search_entityname;//主体名称
	
	@ViewInject(R.id.et_approve_search_name)
	private TextView et_approve_search_name;//业务类型
	
	@ViewInject(R.id.btn_approve_search_ok)
	private Button btn_approve_search_ok;//确定按钮
	
	@ViewInject(R.id.btn_approve_search_reset)
	private Button btn_approve_search_reset;//重置按钮
	
	@ViewInject(R.id.line_approve_search_1)
	private View line_approve_search_1;//业务类型上部分割线
	
	@ViewInject(R.id.line_approve_search_2)
	private View line_approve_search_2;//业务类型下部分割线
	
	@ViewInject(R.id.rl_approve_search_1)
	private RelativeLayout rl_approve_search_1;//业务类型布局
	
	@ViewInject(R.id.rl_approve_search_2)
	private RelativeLayout rl_approve_search_2;//业务类型布局
	
	@ViewInject(R.id.rl_approve_search_state)
	private RelativeLayout rl_approve_search_state;//是否布局
	
	@ViewInject(R.id.tv_approve_search_tx)
	private TextView tv_approve_search_tx;//TXTView

	@ViewInject(R.id.nav_title) private TextView nav_title;
	@ViewInject(R.id.nav_back) private ImageView nav_back;
	@ViewInject(R.id.lv_approve_search) private ListView lvApprove;
	
	@ViewInject(R.id.iv_approve_search_state1) private ImageView iv_approve_search_state1;
	@ViewInject(R.id.iv_approve_search_state2) private ImageView iv_approve_search_state2;
	@ViewInject(R.id.iv_approve_search_state3) private ImageView iv_approve_search_state3;
	@ViewInject(R.id.iv_approve_search_state4) private ImageView iv_approve_search_state4;
	@ViewInject(R.id.iv_approve_search_state5) private ImageView iv_approve_search_state5;
	
	/**
	 * Read from the "flag" intent extra; only the value "1" changes the layout, and any other
	 * value or a missing extra keeps the default rows.
	 */
	private String flag;//1为已审批页面
	private PendingListAdapter adapter;
	private PendingListBean bean;
	private WaitDialog waitDialog;
	
	/**
	 * Starts null; set by a row tap, by onActivityResult, or to "" by reset.
	 */
	public String typeId;//参数业务类型的id
	public String typeName;//参数业务类型的名字
	public String applicant;//参数申请人
	public String entityName;//参数主体名称
	/**
	 * "" means no status chosen; the five state icons set it to "1" through "5".
	 */
	private String status="";//请求参数，选中的状态
	/**
	 * The adapter is built on this same list object, so changing slt flags and calling
	 * notifyDataSetChanged redraws the rows; processData only appends to it.
	 */
	private List<PendingListBean.PendingList> list = new ArrayList<PendingListBean.PendingList>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_approve_search);
		// Must follow setContentView so the injected ids resolve to views in the inflated layout.
		ViewUtils.inject(this);
		App.getInstance().addActivity(this);
		nav_title.setText("搜索");
		// Created before getData, which shows it at once.
		waitDialog = new WaitDialog(this,android.R.style.Theme_Translucent_NoTitleBar);
		lvApprove.setOnItemClickListener(onItemClickListener);
		try{
			this.flag = this.getIntent().getStringExtra("flag");
			// getStringExtra gives null when the extra is absent, and TextUtils.isEmpty covers
			// null as well as "", so equals is never called on null.
			if(!TextUtils.isEmpty(flag)){
				if(flag.equals("1")){
					//是从搜索已审批页面过来的 
					rl_approve_search_1.setVisibility(View.GONE);
					line_approve_search_1.setVisibility(View.GONE);
					rl_approve_search_state.setVisibility(View.VISIBLE);
					tv_approve_search_tx.setText("请选择已处理事项");					
	
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	
		// The request is asynchronous; the list fills only when processData runs in the callback.
		getData();
	}
    /**
     * Rows exist only after processData has set the adapter, so adapter is non-null whenever this
     * runs.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtils.e("position:"+position);
            // Record the item's prior selection before every row is cleared, so a second tap on
            // the same row deselects it. typeId and typeName take this row's id and name, or become
            // empty when the tap turns it off.
            boolean yuanSlt = list.get(position).slt;
            typeId = yuanSlt ? "" : list.get(position).id;
            typeName = yuanSlt ? "" : list.get(position).name;
            // Clearing every row before setting the tapped one keeps at most one row selected;
            // tapping row 2 while row 0 is selected leaves only row 2 true.
            for(int i=0;i<list.size();i++){
            	list.get(i).slt = false;
            }
            //如果原本状态是true则变为false,反之true
            list.get(position).slt = !yuanSlt;
            adapter.notifyDataSetChanged();
        }
    };

	@Override
	public void initView() {
	
	}

	@Override
	public void initData() {

	}

	/**
	 * xUtils binds this to the listed ids when ViewUtils.inject runs, so a new clickable id must
	 * be added here as well as in the switch.
	 */
	@OnClick({ R.id.nav_back,R.id.btn_approve_search_ok,R.id.btn_approve_search_reset,R.id.et_approve_search_name,
				R.id.iv_approve_search_state1,R.id.iv_approve_search_state2,R.id.iv_approve_search_state3,
				R.id.iv_approve_search_state4,R.id.iv_approve_search_state5
			})
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back:
			finish();
			break;
		// The adapter check is needed because reset can be pressed before the first response has
		// created the adapter.
		case R.id.btn_approve_search_reset://重置
			this.et_approve_search_user.setText("");
			this.et_approve_search_entityname.setText("");
			this.et_approve_search_name.setText("");
			for(int i=0;i<list.size();i++){
            	list.get(i).slt = false;
            }
            if (adapter != null) {
            	adapter.notifyDataSetChanged();
            }
			this.typeId = "";
			this.typeName = "";
			this.applicant = "";
			this.entityName = "";
			this.status = "";
			this.iv_approve_search_state1.setBackgroundResource(R.mipmap.car_uck);
			this.iv_approve_search_state2.setBackgroundResource(R.mipmap.car_uck);
			this.iv_approve_search_state3.setBackgroundResource(R.mipmap.car_uck);
			this.iv_approve_search_state4.setBackgroundResource(R.mipmap.car_uck);
			this.iv_approve_search_state5.setBackgroundResource(R.mipmap.car_uck);
            break;
		case R.id.btn_approve_search_ok://确定
			// applicant and entityName are read from the text fields only here, trimmed, so typing
			// has no effect until confirm.
			this.applicant = this.et_approve_search_user.getText().toString().trim();
			this.entityName = this.et_approve_search_entityname.getText().toString().trim();
			Intent intent = new Intent();
			intent.putExtra("str1",typeId);
			intent.putExtra("str3",applicant);
			intent.putExtra("str4",entityName);
			intent.putExtra("status",status);
			LogUtils.e("typeId: "+typeId+"-- applicant: "+applicant+"-- entityName: "+entityName);
			// The caller reads result code 1. typeName is not returned, only the id in typeId.
			// typeId is null if no type was ever chosen and the page was never reset, and status
			// is "" when no state is picked.
			this.setResult(1,intent);
			finish();
			break;
		// Opens the type picker with request code 1; onActivityResult matches on the result code,
		// not the request code.
		case R.id.et_approve_search_name:
			//选择业务类型
			Intent intent2 = new Intent(getApplicationContext(),PendingListActivity.class);
			startActivityForResult(intent2,1);
			break;
			//选择是否完成
		case R.id.iv_approve_search_state1:
			status = "1";
			iv_approve_search_state1.setBackgroundResource(R.mipmap.car_ck);
			iv_approve_search_state2.setBackgroundResource(R.mipmap.car_uck);
			iv_approve_search_state3.setBackgroundResource(R.mipmap.car_uck);
			iv_approve_search_state4.setBackgroundResource(R.mipmap.car_uck);
			iv_approve_search_state5.setBackgroundResource(R.mipmap.car_uck);
			break;
		case R.id.iv_approve_search_state2:
			status = "2";
			iv_approve_search_state1.setBackgroundResource(R.mipmap.car_uck);
			iv_approve_search_state2.setBackgroundResource(R.mipmap.car_ck);
			iv_approve_search_state3.setBackgroundResource(R.mipmap.car_uck);
			iv_approve_search_state4.setBackgroundResource(R.mipmap.car_uck);
			iv_approve_search_state5.setBackgroundResource(R.mipmap.car_uck);
			break;
		case R.id.iv_approve_search_state3:
			status = "3";
			iv_approve_search_state1.setBackgroundResource(R.mipmap.car_uck);
			iv_approve_search_state2.setBackgroundResource(R.mipmap.car_uck);
			iv_approve_search_state3.setBackgroundResource(R.mipmap.car_ck);
			iv_approve_search_state4.setBackgroundResource(R.mipmap.car_uck);
			iv_approve_search_state5.setBackgroundResource(R.mipmap.car_uck);
			break;
		case R.id.iv_approve_search_state4:
			status = "4";
			iv_approve_search_state1.setBackgroundResource(R.mipmap.car_uck);
			iv_approve_search_state2.setBackgroundResource(R.mipmap.car_uck);
			iv_approve_search_state3.setBackgroundResource(R.mipmap.car_uck);
			iv_approve_search_state4.setBackgroundResource(R.mipmap.car_ck);
			iv_approve_search_state5.setBackgroundResource(R.mipmap.car_uck);
			break;
		case R.id.iv_approve_search_state5:
			status = "5";
			iv_approve_search_state1.setBackgroundResource(R.mipmap.car_uck);
			iv_approve_search_state2.setBackgroundResource(R.mipmap.car_uck);
			iv_approve_search_state3.setBackgroundResource(R.mipmap.car_uck);
			iv_approve_search_state4.setBackgroundResource(R.mipmap.car_uck);
			iv_approve_search_state5.setBackgroundResource(R.mipmap.car_ck);
			break;

		default:
			break;
		}
	}

	
	/*
	 * 请求数据
	 */
	private void getData(){
		// Dismissed later by processData or by onFailure, whichever outcome arrives.
		this.waitDialog.show();
		String url = App.APPHOST+"/m/activiti/getProcessList.json";
		HttpUtils httpUtils = new HttpUtils();
		// Shares App.cookieStore so the request carries the session cookies stored there.
		httpUtils.configCookieStore(App.cookieStore);
		//用POST方法请求
		httpUtils.send(HttpRequest.HttpMethod.POST,url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("待审事项请求成功:"+responseInfo.result);
			processData(responseInfo.result);
			}				
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("待审事项请求失败:"+msg);
				Toast.makeText(ApproveSearchActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
				waitDialog.dismiss();
			}
		});
	}
	/*
	 * 解析数据
	 */
	private void processData(String result) {
		try{
			// Dismissed before parsing, so the dialog closes even when jsonToBean throws.
			this.waitDialog.dismiss();
			bean = GsonUtil.jsonToBean(result, PendingListBean.class);				
		}catch(Exception e){
			// When parsing fails, a body containing the server-exception text sends the user to
			// LoginActivity and closes this page; any other failure returns and leaves the list
			// unchanged.
			if(result.contains("服务器端异常")){	
				LogUtils.e("服务器端异常------------------------");
				//跳转到登录界面
				Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
				startActivity(intent);
				finish();
			}
			return;
		}
		// An empty processList creates no adapter, so the ListView stays blank.
		if (bean.processList.size()>0) {
			list.addAll(bean.processList);
			// The adapter is built once, on the first non-empty response; later responses only
			// refresh it.
			if (adapter==null) {
				adapter = new PendingListAdapter(getApplicationContext(), list);
				lvApprove.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("requestcode:"+requestCode+"---resultcode:"+resultCode);
		//选择业务类型的回掉
		switch(resultCode){
		case 1:
			if(data != null){           						
				this.typeId = data.getStringExtra("id");
				this.typeName = data.getStringExtra("name");
                this.et_approve_search_name.setText(this.typeName);
			}
			break;
		}
	}
}
