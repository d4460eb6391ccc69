/*
 * Downloads a flow-chart image for the id and flag passed in the intent and shows it in a zoomable
 * PhotoView. onCreate computes a cache file path from flag and id. getData then shows the loading
 * overlay, requests the followFlow URL with the same id and flag, and writes the response to that
 * path. On success the image is loaded from that file; on either outcome the overlay is hidden.
 */
package com.quanotix.china.zhongjin.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.util.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

/** 
 * 流程图界面
 */
public class FlowChartActivity extends BaseActivity{
	
	@ViewInject(R.id.nav_title)
	private TextView nav_title;
	@ViewInject(R.id.nav_back)
	private ImageView nav_back;
	
	@ViewInject(R.id.iv_photo)
	private PhotoView iv_photo;
	
	@ViewInject(R.id.fl_flow_chart_loading)
	private FrameLayout fl_flow_chart_loading;
	
	private String id;
	private String flag;
	private String path;
	/**
	 * Loads the downloaded file into iv_photo; its cache is cleared before each display.
	 */
	private BitmapUtils bitmapUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_flow_chart);
		ViewUtils.inject(this);
		App.getInstance().addActivity(this);
		
		bitmapUtils = new BitmapUtils(getApplicationContext());
		
		id = getIntent().getStringExtra("id");
		flag = getIntent().getStringExtra("flag");
		
		nav_title.setText("流程图");
		
		// For flag "a" and id "7" the file is the cache directory plus "/a_7.png"; getData
		// replaces this path when flag is "2".
		path = Utils.imgCachePath(getApplicationContext()) + "/" +flag+ "_" +id+ ".png";
		
		getData();
	}

	@Override
	public void initView() {
		
	}

	@Override
	public void initData() {
		
	}
	
	private void getData(){
		fl_flow_chart_loading.setVisibility(View.VISIBLE);
		HttpUtils httpUtils = new HttpUtils();
		// Shares cookies with the app's other requests that use App.cookieStore.
		httpUtils.configCookieStore(App.cookieStore);
		String url = App.APPHOST + App.processPath + "/activiti/followFlow?" +
				"id=" +id+ 
				"&flag=" +flag;
		LogUtils.e("流程图地址:"+url);
		// With flag "2" every chart uses the same flowchart.png, so the old file is deleted before
		// the download writes a new one.
		if(flag.equals("2")){
			path = Utils.imgCachePath(getApplicationContext()) + "/" + "flowchart.png";
			File file = new File(path);
			if(file.exists()){
				file.delete();
			}
		}
		httpUtils.download(url,
				path, new RequestCallBack<File>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						LogUtils.e("正在下载:"+current+"/"+total);
					}
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						LogUtils.e("流程图请求成功:"+String.valueOf(responseInfo.result));
						// Clearing the cache stops an earlier bitmap loaded from the same path
						// from being shown instead of the new download.
						bitmapUtils.clearCache();
						bitmapUtils.display(iv_photo, path);
						fl_flow_chart_loading.setVisibility(View.GONE);
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("流程图请求失败:"+msg);
						fl_flow_chart_loading.setVisibility(View.GONE);
					}
				});
	}
	
	@OnClick({
		R.id.nav_back
	})
	private void onClick(View v){
		switch (v.getId()) {
		case R.id.nav_back:
			finish();
			break;
		default:
			break;
		}
	}

}
