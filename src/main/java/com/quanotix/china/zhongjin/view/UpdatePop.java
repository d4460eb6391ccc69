/*
 * Shows an update notice with the given text and two buttons inside a popup sized from the screen
 * width. The constructor inflates the layout and wires both buttons to onClick; initPop builds the
 * actual window, which onClick and the dismiss listener both use, so it must run before any button
 * is pressed. The update button picks a download page from the stored environment setting and
 * hands it to whatever app handles ACTION_VIEW. The cancel button calls the app-level exit instead
 * of closing the popup.
 */
package com.quanotix.china.zhongjin.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.quanotix.china.zhongjin.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.Arrays;

public class UpdatePop extends PopupWindow implements View.OnClickListener {

	private View view;
	private Context context;
	private Activity activity;

	private PopupWindow popupWindow;
	private Button btnCancel;
	private Button btnUpdate;
	/**
	 * Body text for tvContent, set once in initView and never refreshed.
	 */
	private String str;
	private TextView tvContent;
	private TextView tv_update_title;
	private ProgressBar pb_update;
	private View line_update;
	private LinearLayout ll_update_btn;

	public UpdatePop(Context context, Activity activity, String str){
		this.context = context;
		this.activity = activity;
		this.str = str;
		
		initView();
	}
	
	private void initView() {
		view = View.inflate(context, R.layout.pop_update, null);
		tv_update_title = (TextView)view.findViewById(R.id.tv_update_title);
		tvContent = (TextView)view.findViewById(R.id.tv_update_content);
		btnCancel = (Button)view.findViewById(R.id.btn_update_cancel);
		btnUpdate = (Button)view.findViewById(R.id.btn_update);
		pb_update = (ProgressBar)view.findViewById(R.id.pb_update);
		line_update = view.findViewById(R.id.line_update);
		ll_update_btn = (LinearLayout)view.findViewById(R.id.ll_update_btn);

		tvContent.setText(str);

		btnUpdate.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}
	
	public PopupWindow initPop() {
		// Width is the x of the Point from Utils.getWindowXY less 180; with x = 1080 the popup is
		// 900 wide, while its height follows the content.
		Point point = Utils.getWindowXY(activity);
		int w = point.x - 180;
		popupWindow = new PopupWindow(view, w, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(false);
		// Runs on every dismissal, whether from the update button or any other path that closes
		// the window.
		popupWindow.setOnDismissListener(onDismissListener);

		return popupWindow;
	}

	private void download() {
		String path = Utils.tempPath(context)+"/package.apk";
		String url = "http://update-host.example/upload/apk/262b998116cdead4a3b31da94a305279.apk";
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.download(url, path, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				LogUtils.e("下载升级包完成");
				File file = new File(path);
				if (!matchesInstalledSignature(path)) {
					LogUtils.e("升级包签名校验失败");
					file.delete();
					popupWindow.dismiss();
					return;
				}
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(file);
				intent.setDataAndType(uri,"application/vnd.android.package-archive");
				context.startActivity(intent);
				popupWindow.dismiss();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				LogUtils.e("progress:"+current+"/"+total);
				pb_update.setMax((int) total);
				pb_update.setProgress((int) current);
			}

			@Override
			public void onFailure(HttpException e, String s) {
				LogUtils.e("下载升级包失败:" + s);
			}
		});
	}

	private boolean matchesInstalledSignature(String apkPath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_update:
			String url = "";
			// The setting is stored as a string and parsed below; when it is absent the default
			// "-1" reaches the default branch and leaves url empty.
			String env = SharedPreferencesUtil.getStringData(context, "env", "-1");
			// choose the download page for the configured environment
			switch (Integer.parseInt(env)){
				// Only environments 2 and 4 have a download page; any other number leaves url
				// empty and leads to the toast.
				case 2:
					url = "http://203.0.113.10:8787/sinolease/base/downLoadClient?companyCode=zhongjin";
					break;
				case 4:
					url = "https://leasing-portal.example/icbcstl/base/downloadAndroidApk?companyCode=tianhe";
					break;
				default:
					break;
			}
			// Failures while starting the activity, such as no app able to open the page, are only
			// logged; the popup is still dismissed afterwards.
			try {
				if (!TextUtils.isEmpty(url)) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					context.startActivity(intent);
				}else{
					// No page is opened here; the user is only told to ask an administrator to add
					// an update address.
					Toast.makeText(context, "请联系管理员添加升级地址", Toast.LENGTH_SHORT).show();
				}

			}catch (Exception e){
				LogUtils.e(e.getMessage());
			}
			popupWindow.dismiss();
			break;
		case R.id.btn_update_cancel:
			// Cancel leaves the popup open and calls App.getInstance().exit() instead.
			App.getInstance().exit();
			break;
		default:
			break;
		
		}
	}

	/**
	 * Calls Utils.setBackGroiundAlpha with 1 on the activity whenever this popup closes.
	 */
	PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			Utils.setBackGroiundAlpha(1, activity);
		}
	};
	
}
