/*
 * Searches the user's network disk by name and opens image results for preview. The search button
 * calls search, which posts the trimmed text as "name" to the queryAllMyDisk endpoint. processData
 * replaces dataList with every returned entry and toggles the no-data text, and refreshListView
 * binds dataList to a single adapter. Tapping a row whose ext is jpg, jpeg or png opens
 * PhotoReviewActivity with that entry as the "remote" extra; other types only show a toast. All
 * setup runs in onCreate, while initView and initData are empty.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.CloudSearchAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.EnterpriseCloudListBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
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

public class CloudSearchActivity extends BaseActivity {

	@ViewInject(R.id.et_cloud_search)
	private EditText etSearch;
	@ViewInject(R.id.btn_cloud_search)
	private Button btnSearch;
	@ViewInject(R.id.lv_cloud_search)
	private ListView listView;
	@ViewInject(R.id.tv_cloud_search_nodata)
	private TextView nodata;
	
	private WaitDialog waitDialog;
	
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
	
	private CloudSearchAdapter adapter;
	/**
	 * Extensions accepted for preview; matched with List.contains, so the comparison is exact and
	 * case-sensitive ("JPG" is not matched).
	 */
	private List<String> extList = new ArrayList<>();
	private EnterpriseCloudListBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cloud_search);
		ViewUtils.inject(this);
		waitDialog = new WaitDialog(CloudSearchActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
		title.setText("网盘搜索");
		extList.add("jpg");
		extList.add("jpeg");
		extList.add("png");
		listView.setOnItemClickListener(onItemClickListener);
	}

	@Override
	public void initView() {
		
		
	}

	@Override
	public void initData() {
		
	}
	
	
	private void search(){
		// The wait dialog is shown before the input check and dismissed straight away when the
		// text is empty.
		waitDialog.show();
		String str = etSearch.getText().toString().trim();
		if(TextUtils.isEmpty(str)){
			waitDialog.dismiss();
			Toast.makeText(this, "请输入要搜索的文件名", Toast.LENGTH_SHORT).show();
		}else{
			String url = App.APPHOST + "/diskApp/queryAllMyDisk";
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configCookieStore(App.cookieStore);
			RequestParams params = new RequestParams();
			params.addBodyParameter("name", str);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.e("网盘搜索请求成功:" + responseInfo.result);
					processData(responseInfo.result);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// On failure only the dialog is dismissed; the list and the no-data text keep
					// their earlier state.
					LogUtils.e("网盘搜索请求失败:" + msg);
					waitDialog.dismiss();
				}
			});
		}
		
		
	}
	
	
	private void processData(String result){
		waitDialog.dismiss();
		// Clearing and refreshing first empties the screen, so an unparsable reply or an errorCode
		// other than "1" leaves an empty list with the no-data text as it was.
		dataList.clear();
		refreshListView();
		try {
			bean = GsonUtil.jsonToBean(result, EnterpriseCloudListBean.class);
			// "1" marks success for this endpoint; then the no-data text is shown only for an
			// empty result.
			if(bean.errorCode.equals("1")){
				if(bean.data.size() > 0){
					dataList.addAll(bean.data);
					nodata.setVisibility(View.GONE);
				}else{
					nodata.setVisibility(View.VISIBLE);
				}
				refreshListView();
			}
		} catch (Exception e) {
			LogUtils.e("解析失败");
		}
	}
	
	private void refreshListView(){
		if(adapter == null){
			// Bound to dataList itself, so clear and addAll followed by notifyDataSetChanged are
			// enough to update the view.
			adapter = new CloudSearchAdapter(CloudSearchActivity.this, dataList);
			listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes dataList directly, since this list has no extra rows.
			if(extList.contains(dataList.get(position).ext)){
				Intent intent = new Intent(CloudSearchActivity.this , PhotoReviewActivity.class);
				Bundle bundle = new Bundle();
				// The whole entry is handed over as a Serializable, so the preview screen gets its
				// remote details without another request.
				bundle.putSerializable("remote", dataList.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				Toast.makeText(CloudSearchActivity.this, "无法预览这种类型的文件", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	
	@OnClick({R.id.btn_cloud_search, R.id.imgbtn_head_back})
	private void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_cloud_search:
			search();
			break;
		case R.id.imgbtn_head_back:
			finish();
			break;
		default:
			break;
		}
	}

	
	public List<EnterpriseCloudListBean.Data> dataList = new ArrayList<>();
}
