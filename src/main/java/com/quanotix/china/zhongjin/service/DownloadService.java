/*
 * Downloads queued attachments one at a time and keeps each one's state in the file_transfer
 * table. App.downloadList holds the queued row ids, and App.isDownloading with App.downloadId mark
 * the active row. downloadFile takes the head row, checks its name, marks it '3' and posts its id
 * to /base/downloadAttachment. The callbacks then set the row to '1' on success, '2' on failure or
 * '0' on cancel and drop it from the queue; success and failure go on to the next row. Bound
 * clients use DownloadBinder to read progress or to start or cancel, and each start command also
 * tries to start the queue.
 */
package com.quanotix.china.zhongjin.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.bean.FileTransferBean;
import com.quanotix.china.zhongjin.util.SqlUtil;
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
import java.io.IOException;

public class DownloadService extends Service {

    private DownloadBinder downloadBinder = new DownloadBinder();
    private HttpHandler httpHandler;
    /**
     * Byte count received so far, formatted by Utils.formatFileSize rather than as a percentage;
     * "--" until the first onLoading, and never reset between files.
     */
    public String progress = "--";
    /**
     * saveFileName and tid are written only by setSaveFileName; tid keeps growing across calls.
     */
    private String saveFileName = "";
    private int tid = 0;
    private LocalBroadcastManager localBroadcastManager;
    private FileTransferBean bean;
    private SqlUtil sqlUtil;

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.e("onBind");
        return downloadBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.e("onStartCommand");
        // Calling downloadFile on every start is harmless while the head row is the active one,
        // because its guard skips that case.
        downloadFile();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        LogUtils.e("onDestroy");
        super.onDestroy();
    }

    private void downloadFile() {
        LogUtils.e("downloadFile size : " + App.downloadList.size());
        if (App.downloadList.size() == 0) {
            return;
        }
        sqlUtil = new SqlUtil(getApplicationContext());
        // A null bean means no row was found for the head id, and the method returns without
        // starting anything.
        bean = sqlUtil.getFirstDownload(App.downloadList.get(0));
        if (bean == null) {
            return;
        }
        // 如果正在下载并且下载id和数据库中获取的id相等，则停止。
        if (!App.isDownloading || !App.downloadId.equals(bean.rowId)) {
            // A rejected name sets the row to '2' (the failure state) and removes it, and the
            // recursion below moves on through any further queued rows.
            if (!isInsideDownloadFolder(bean.name)) {
                LogUtils.e("文件名无效:" + bean.name);
                App.initDB();
                App.writableDatabase.execSQL("update file_transfer set _state = '2' where _id = '" + bean.rowId + "'");
                App.downloadList.remove(0);
                if (App.downloadList.size() > 0) {
                    downloadFile();
                }
                return;
            }
            // Any existing file with this name is deleted first, so the download writes a fresh
            // file.
            File rfile = new File(Utils.downloadFilePath(getApplicationContext()) + "/" + bean.name);
            if (rfile.exists()) {
                rfile.delete();
            }
            LogUtils.e("saveFileName:" + saveFileName);
            App.isDownloading = true;
            // 标记正在下载
            App.downloadId = bean.rowId;
            App.initDB();
            // The row is marked '3' before the request is sent, so the table shows it as in
            // progress right away.
            App.writableDatabase.execSQL("update file_transfer set _state = '3' where _id = '" + bean.rowId + "'");
            LogUtils.e("开始下载:" + bean.name);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configCookieStore(App.cookieStore);
            String url = App.APPHOST + "/base/downloadAttachment";
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("id", bean.id);
            // Captured so that onCancelled acts on its own row even if App.downloadId has already
            // moved to another row.
            final String rowId = bean.rowId;
            httpHandler = httpUtils.download(HttpRequest.HttpMethod.POST, url, Utils.downloadFilePath(getApplicationContext()) + bean.name, requestParams, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {

                    LogUtils.e("下载成功:" + responseInfo.result);
                    App.isDownloading = false;
                    // Success and failure act on App.downloadId, the row that is marked active
                    // when the callback runs, not the captured rowId.
                    if (App.downloadList.contains(App.downloadId)) {
                        App.downloadList.remove(App.downloadId);
                    }
                    String time = Utils.getCurrentTime("4");
                    App.initDB();
                    App.writableDatabase.execSQL("update file_transfer set _state = '1', _time = '" + time + "' where _id = '" + App.downloadId + "'");
                    // App.receive is set and "local_file_refresh" is broadcast within the app, so
                    // listeners can reload the local file list after each completed file.
                    App.receive = true;
                    sendBroadCast("local_file_refresh");
                    if (App.downloadList.size() > 0) {
                        downloadFile();
                    }
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    // Only the current byte count is kept; total is passed on to super but not
                    // stored.
                    progress = Utils.formatFileSize(current);
                    LogUtils.e("下载进度:" + progress);
                    super.onLoading(total, current, isUploading);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    LogUtils.e("下载失败:" + s);
                    App.isDownloading = false;
                    App.initDB();
                    // A failed row gets '2', the same state a rejected file name gets.
                    App.writableDatabase.execSQL("update file_transfer set _state = '2' where _id = '" + App.downloadId + "'");
                    if (App.downloadList.contains(App.downloadId)) {
                        App.downloadList.remove(App.downloadId);
                    }
                    if (App.downloadList.size() > 0) {
                        downloadFile();
                    }

                }

                @Override
                public void onCancelled() {
                    LogUtils.e("onCancelled:" + rowId);
                    App.initDB();
                    // cancel() posts this callback, so cancelDownload may already have started the
                    // next item: only the cancelled row goes back to '0' and leaves the queue.
                    App.writableDatabase.execSQL("update file_transfer set _state = '0' where _id = '" + rowId + "'");
                    App.downloadList.remove(rowId);
                    if (rowId.equals(App.downloadId)) {
                        App.isDownloading = false;
                    }
                    super.onCancelled();
                }
            });


        }
    }

    /**
     * Resolves both paths canonically, which removes ".." segments, and requires the target to
     * start with base plus a separator. For example, "../x.pdf" resolves to the parent folder and
     * returns false, and so does a sibling folder that merely shares the prefix. Null names and
     * IOException also give false.
     */
    private boolean isInsideDownloadFolder(String fileName) {
        if (fileName == null) {
            return false;
        }
        try {
            String base = new File(Utils.downloadFilePath(getApplicationContext())).getCanonicalPath();
            String target = new File(base, fileName).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Appends "(n)" until no file with that name exists, passing the suffixed name into the next
     * round. For example, if "a.pdf" and "a.pdf(1)" both exist and tid starts at 0, the result is
     * "a.pdf(1)(2)".
     */
    private void setSaveFileName(String fileName) {
        File file = new File(Utils.downloadFilePath(getApplicationContext()) + "/" + fileName);
        if (file.exists()) {
            tid++;
            saveFileName = fileName + "(" + tid + ")";
            setSaveFileName(saveFileName);
        }
    }

    /**
     * The LocalBroadcastManager is fetched once and reused; its broadcasts reach only receivers
     * registered in this app process.
     */
    private void sendBroadCast(String message) {
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        }
        localBroadcastManager.sendBroadcast(new Intent(message));
    }

    public class DownloadBinder extends Binder {

        public String getProgress() {
            return progress;
        }

        // 取消下载
        public void cancelDownload() {
            // Does nothing before the first download has started; after that, httpHandler refers
            // to the most recent download.
            if (httpHandler != null) {
                httpHandler.cancel();
                // Runs right after cancel() and before the posted onCancelled callback, so the
                // cancelled row is still marked active at this point.
                downloadFile();
            }
        }

        // 开始下载
        public void startDownload() {
            downloadFile();
        }

    }


}
