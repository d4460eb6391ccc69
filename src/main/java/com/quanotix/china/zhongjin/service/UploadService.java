/*
 * Uploads waiting files one at a time. uploadFile claims the first waiting row from SqlUtil, marks
 * it in progress and posts it with its folder id. On any outcome, finish records the state and
 * calls uploadFile again until no row is left. App.isUploading and App.uploadId are shared with
 * the rest of the app, and the binder exposes progress and lets callers start or skip an upload.
 */
package com.quanotix.china.zhongjin.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.bean.FileTransferBean;
import com.quanotix.china.zhongjin.bean.ResultBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.SqlUtil;
import com.quanotix.china.zhongjin.util.Url;
import com.quanotix.china.zhongjin.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;

/**
 * 上传服务：依次把 file_transfer_history 中等待上传（_state '1'）的文件传到各自的网盘文件夹。
 * _state：'2' 上传中，'4' 完成，'3' 错误；停止时由调用方先置 '0'
 */
public class UploadService extends Service {

    private UploadBinder uploadBinder = new UploadBinder();
    /**
     * Handle of the request in flight, used only by cancelUpload.
     */
    private HttpHandler httpHandler;
    /**
     * 已上传的大小，经 UploadBinder.getProgress() 读取
     */
    public String progress = "--";

    @Override
    public IBinder onBind(Intent intent) {
        return uploadBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command tries to begin the chain. The shared flag makes extra starts return
        // at once while a file is in progress.
        uploadFile();
        return super.onStartCommand(intent, flags, startId);
    }

    private void uploadFile() {
        if (App.isUploading) {
            return;
        }
        final FileTransferBean bean = SqlUtil.getInstance().getFirstUpload();
        // A bean with no rowId means nothing is waiting. The chain stops and the flag stays false.
        if (bean.rowId == null) {
            return;
        }
        App.isUploading = true;
        App.uploadId = bean.rowId;
        progress = "--";
        // Moving the row to '2' before sending keeps getFirstUpload from handing out the same row
        // again.
        SqlUtil.getInstance().updateUploadState(bean.rowId, "2");
        LogUtils.e("开始上传:" + bean.name);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        params.addBodyParameter("parentId", bean.folderId);
        params.addBodyParameter("file", new File(bean.path));
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, App.APPHOST + Url.CLOUD_UPLOAD, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("上传结果:" + responseInfo.result);
                // Defaults to error. Only errorCode "1" marks the row complete, and an unparsable
                // body leaves it at '3'.
                String state = "3";
                try {
                    ResultBean resultBean = GsonUtil.jsonToBean(responseInfo.result, ResultBean.class);
                    if ("1".equals(resultBean.errorCode)) {
                        state = "4";
                    }
                } catch (Exception e) {
                    LogUtils.e("error:" + e.getMessage());
                }
                finish(bean.rowId, state);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Keeps only the bytes sent so far, formatted for display. The total is not used.
                progress = Utils.formatFileSize(current);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("上传失败:" + s);
                finish(bean.rowId, "3");
            }
        });
    }

    /**
     * 记下结果，接着上传下一个
     */
    private void finish(String rowId, String state) {
        SqlUtil.getInstance().updateUploadState(rowId, state);
        // The flag must be cleared before uploadFile runs, or its guard would end the chain.
        App.isUploading = false;
        uploadFile();
    }

    public class UploadBinder extends Binder {

        public String getProgress() {
            return progress;
        }

        // 停止当前上传，继续下一个
        public void cancelUpload() {
            if (httpHandler != null) {
                httpHandler.cancel();
            }
            // Clears the flag itself so the next waiting row starts at once. The cancelled row's
            // state is not changed here.
            App.isUploading = false;
            uploadFile();
        }

        // 开始上传
        public void startUpload() {
            // Has the same effect as a start command, for callers bound to the service.
            uploadFile();
        }
    }
}
