/*
 * Fetches the pending process list from the server, shows it, and hands the tapped item's id and
 * name back to the calling activity with result code 1 before closing. onCreate does all of the
 * setup and starts the request; processData then parses the response into the shared list that
 * backs the adapter and is indexed by taps.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.PendingListAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.PendingListBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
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

/**
 * 类描述：待审事项Activity
 */
public class PendingListActivity extends BaseActivity {

	@ViewInject(R.id.lv_to_approve_list)
	private ListView lv_to_approve_list;
	@ViewInject(R.id.nav_back)
	private ImageView nav_back;
	@ViewInject(R.id.nav_title)
	private TextView nav_title;
	/**
	 * Created on the first non-empty response; later responses only refresh it.
	 */
	private PendingListAdapter adapter;
	private List<PendingListBean.PendingList> list = new ArrayList<PendingListBean.PendingList>();
	private PendingListBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pengding_list);
		ViewUtils.inject(this);
		App.getInstance().addActivity(this);
		nav_title.setText("请选择待审事项");
		getData();
		lv_to_approve_list.setOnItemClickListener(onItemClickListener);
	}

	@Override
	public void initView() {

	}

	@Override
	public void initData() {

	}

	private void getData(){
		// A POST with no body parameters; the shared App.cookieStore supplies the session cookies.
		String url = App.APPHOST + "/m/activiti/getProcessList.json";
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCookieStore(App.cookieStore);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("待审事项请求成功:"+responseInfo.result);
				processData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException e, String s) {
				LogUtils.e("待审事项请求失败:"+s);
			}
		});
	}

	/**
	 * If parsing fails and the body contains the server-exception text, the user is sent to the
	 * login screen. Any other parse failure just returns and leaves the list unchanged.
	 */
	private void processData(String result){
		try {
			bean = GsonUtil.jsonToBean(result, PendingListBean.class);
		} catch (Exception e) {
			if (result.contains("服务器端异常")){
				LogUtils.e("服务器端异常------------------------");
				//服务器端异常时跳登陆界面
				Intent intent = new Intent(PendingListActivity.this.getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
			}
			return;
		}
		// Results are appended rather than replacing the list. An empty processList leaves the
		// ListView with no adapter.
		if (bean.processList.size() > 0 ){
			list.addAll(bean.processList);
			if (adapter == null){
				adapter = new PendingListAdapter(getApplicationContext(),list);
				lv_to_approve_list.setAdapter(adapter);
			}
			else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The intent names no target; it only carries the extras back to the activity that
			// started this one for a result.
			Intent intent = new Intent();
			intent.putExtra("id", list.get(position).id);
			intent.putExtra("name", list.get(position).name);
			PendingListActivity.this.setResult(1, intent);
			finish();
		}
	};

	@OnClick({R.id.nav_back})
	private void onClick(View v) {
		switch (v.getId()) {
			case R.id.nav_back:
				finish();
				break;
			default:
				break;
		}
	}
}
