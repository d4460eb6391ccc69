/*
 * Shows the file list passed in the "file" extra through DownloadFileAdapter, with a back button
 * that closes the screen.
 */
package com.quanotix.china.zhongjin.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.DownloadFileAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.FileListBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载页面：含有文件列表
 */
public class DownloadFileActivity extends BaseActivity {
	@ViewInject(R.id.lv_download_file)
	private ListView lv_download_file;
	@ViewInject(R.id.nav_back)
	private ImageView nav_back;
	@ViewInject(R.id.nav_title)
	private TextView nav_title;
	private DownloadFileAdapter adapter;
	//存放文件的集合
	private List<FileListBean.FileInfo> fileInfos = new ArrayList<FileListBean.FileInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_download_file);
		ViewUtils.inject(this);
		App.getInstance().addActivity(this);
		nav_title.setText("文件下载");
		
		// The extra is cast to a list of FileInfo without a type check, and that list is handed
		// straight to the adapter.
		fileInfos = (List<FileListBean.FileInfo>) getIntent().getSerializableExtra("file");
		adapter = new DownloadFileAdapter(getApplicationContext(), fileInfos);
		lv_download_file.setAdapter(adapter);
	}
	@Override
	public void initView() {
		
	}
	@Override
	public void initData() {
		
	}
	/**
	 * Only the back button is bound here; any per-file actions are left to DownloadFileAdapter.
	 */
	@OnClick({R.id.nav_back})
	private void onClick(View v){
		switch (v.getId()) {
		case R.id.nav_back:
			finish();
			break;
		}
	}

}
