/*
 * Shows one meeting attachment with a button that either downloads it or opens the local copy. The
 * button text doubles as state: onCreate sets it from whether the file already exists, a
 * successful download changes it, and onClick reads it to pick the action. download saves to
 * Utils.downloadFilePath and refuses any target that resolves outside that folder.
 */
package com.quanotix.china.zhongjin.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.MeetingDetailBean;
import com.quanotix.china.zhongjin.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;

/**
 * 会议详情文件下载界面
 */
public class DownloadMeetingDetailFileActivity extends BaseActivity {
	@ViewInject(R.id.nav_back)
	private ImageView nav_back;
	@ViewInject(R.id.nav_title)
	private TextView nav_title;
	@ViewInject(R.id.btn_download_meetingdetail)
	private Button btn_download_meetingdetail;
	@ViewInject(R.id.tv_download_meeting_detail_time_owner)
	private TextView tv_download_meeting_detail_time_owner;
	@ViewInject(R.id.tv_download_meetingdetail_filename)
	private TextView tv_download_meetingdetail_filename;
	
	private MeetingDetailBean.AttachmentData attachmentData; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_download_meetingdetail);
		ViewUtils.inject(this);
		App.getInstance().addActivity(this);
		nav_title.setText("文件下载");
		
		attachmentData = (MeetingDetailBean.AttachmentData) getIntent().getSerializableExtra("data");
		tv_download_meetingdetail_filename.setText(attachmentData.originalFileName);
		tv_download_meeting_detail_time_owner.setText(attachmentData.ownerName);
		// The local name is originalFileName + "." + ext; for example, "report" and "pdf" give
		// "report.pdf". The same name is used when opening the file.
		if(Utils.checkFileIsExist(getApplicationContext(), attachmentData.originalFileName+"."+attachmentData.ext)){
			btn_download_meetingdetail.setText("查看");
		}else{
			btn_download_meetingdetail.setText("下载");
		}
	}
	@Override
	public void initView() {
		
	}
	@Override
	public void initData() {
		
	}
	@OnClick({R.id.nav_back,R.id.btn_download_meetingdetail})
	private void onClick(View v){
		switch (v.getId()) {
		case R.id.nav_back:
			finish();
			break;
		case R.id.btn_download_meetingdetail:
			// The label, not a separate field, decides between downloading and opening.
			if(btn_download_meetingdetail.getText().toString().trim().equals("下载")){
			download(attachmentData.id, attachmentData.originalFileName, attachmentData.ext);
			}else{
				Utils.openFile(getApplicationContext(), attachmentData.originalFileName+"."+attachmentData.ext);
			}
			break;
		}
	}
	
	//文件下载
	private void download(String id,String fileName,String ext){
		// Disabling the button blocks repeat downloads. The early return, success and failure each
		// turn it back on.
		btn_download_meetingdetail.setClickable(false);
		String url = App.APPHOST+"/base/downloadAttachment?id="+id;
		LogUtils.e("url:"+url);
		String dir = Utils.downloadFilePath(getApplicationContext());
		// The name is appended directly to dir, so any separator has to come from dir itself.
		String target = dir+fileName+"."+ext;
		// A file name from the server containing "../" or path separators could resolve outside
		// the download folder, so such targets are rejected before any request.
		if(!isInsideFolder(dir, target)){
			Toast.makeText(getApplicationContext(), "文件下载失败", Toast.LENGTH_SHORT).show();
			btn_download_meetingdetail.setClickable(true);
			return;
		}
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCookieStore(App.cookieStore);
		httpUtils.download(url, target, new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				LogUtils.e("文件下载成功:"+String.valueOf(responseInfo.result));
				btn_download_meetingdetail.setText("查看");
				btn_download_meetingdetail.setClickable(true);
			}

			@Override
			public void onFailure(HttpException e, String s) {
				LogUtils.e("文件下载失败:"+s);
				Toast.makeText(getApplicationContext(), "文件下载失败:"+s, Toast.LENGTH_SHORT).show();
				btn_download_meetingdetail.setClickable(true);
			}
		});
	}

	//判断目标文件是否位于下载目录内
	private static boolean isInsideFolder(String dir, String target) {
		try {
			// Resolving dir + "_" and taking its parent gives the canonical folder. For example,
			// "/a/b/" becomes "/a/b/_" whose parent is "/a/b", while "/a/b" without a trailing
			// slash becomes "/a/b_" whose parent is "/a".
			String base = new File(dir + "_").getCanonicalFile().getParent();
			if (base == null) {
				return false;
			}
			// The trailing separator stops a sibling such as "/a/bc/x" from matching the prefix
			// "/a/b".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			// getCanonicalPath resolves ".." and symbolic links. For example, "/a/b/../c.pdf"
			// becomes "/a/c.pdf", which fails the "/a/b/" prefix.
			return new File(target).getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			// If resolution fails, the target is treated as outside the folder.
			return false;
		}
	}

}
