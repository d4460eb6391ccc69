/*
 * Shows an image in a zoomable PhotoView, taken from one of three serializable extras: "remote" is
 * first downloaded from the server into the temp path, "local" is read from the download folder by
 * name, and "upload" is read from its own path. The title shows the file name, cut to fifteen
 * characters. The remote image appears only once its asynchronous download finishes.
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
import com.quanotix.china.zhongjin.bean.EnterpriseCloudListBean;
import com.quanotix.china.zhongjin.bean.FileTransferBean;
import com.quanotix.china.zhongjin.util.Utils;
import com.lidroid.xutils.BitmapUtils;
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

import java.io.File;

import uk.co.senab.photoview.PhotoView;

/**
 * 类描述：图片预览界面Activity
 */
public class PhotoReviewActivity extends BaseActivity {

	/**
	 * Each field is set only when the matching "remote", "local" or "upload" extra was sent.
	 */
	private EnterpriseCloudListBean.Data remote;
	private FileTransferBean local, upload;
	@ViewInject(R.id.nav_back)
	private ImageView back;
	@ViewInject(R.id.nav_title)
	private TextView title;
	@ViewInject(R.id.btn_photo_review_download)
	private Button btnDownload;
	@ViewInject(R.id.btn_photo_review_delete)
	private Button btnDelete;
	@ViewInject(R.id.pv_photo_review)
	private PhotoView photoView;
	private BitmapUtils bitmapUtils;
	private String path, name, flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_photo_review);
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(this);
		getData();
	}

	@Override
	public void initView() {

	}

	@Override
	public void initData() {

	}

	@OnClick({ R.id.nav_back })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void getData() {
		try {
			remote = (EnterpriseCloudListBean.Data) getIntent()
					.getSerializableExtra("remote");
			local = (FileTransferBean) getIntent().getSerializableExtra(
					"local");
			upload = (FileTransferBean) getIntent().getSerializableExtra(
					"upload");

			//这里是通过下载文件跳转到预览界面的处理
			if (remote != null) {
				name = remote.name;
				download();
			}

			//这里是通过已下载文件跳转到预览界面的处理
			if (local != null) {
				// 文件路径
				bitmapUtils.display(photoView, Utils.downloadFilePath(this)
						+ "/" + local.name);
				name = local.name;
			}

			// When more than one extra is present, the later branch sets name and the displayed
			// image again.
			if (upload != null) {
				// 文件路径
				LogUtils.e("path:" + upload.path);
				bitmapUtils.display(photoView, upload.path);
				name = upload.name;
			}

			//超过15个字显示省略号
			if (name.length() > 15) {
				name = name.substring(0, 15) + "...";
			}

			title.setText(name);

		} catch (Exception e) {
			LogUtils.e("error:" + e.getMessage());
		}

	}

	// 下载
	private void download() {
		// Saved under the temp path using the remote name, so the success callback can display it
		// from that same path.
		final String fileName = Utils.tempPath(this) + "/" + remote.name;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCookieStore(App.cookieStore);
		String url = App.APPHOST + "/base/downloadAttachment";
		RequestParams params = new RequestParams();
		// The server finds the attachment by the "id" sent in the POST body.
		params.addBodyParameter("id", remote.id);

		httpUtils.download(HttpRequest.HttpMethod.POST, url, fileName, params,
				new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						bitmapUtils.display(photoView, fileName);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("download error:" + msg);
						Toast.makeText(PhotoReviewActivity.this, "下载失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

}
