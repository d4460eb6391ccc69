/*
 * Shows an update prompt as a floating window when the version stored in preferences differs from
 * the installed version. onCreate builds an 800x500 overlay from pop_update and wires its two
 * buttons. Cancel sends a message to the handler, which removes the overlay, and update opens
 * updateurl through a VIEW intent. onStartCommand rereads the version, the "update" flag and the
 * URL on every start, and "1" hides the cancel button so that button can't close the prompt.
 * downLoadPackage fetches the package into the temp path; on failure it shows an exit dialog when
 * the update is forced and a toast otherwise.
 */
package com.quanotix.china.zhongjin.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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

public class UpdateService extends Service {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private String version;

    private Button btn_update_cancel;
    private Button btn_update_ok;
    private String update;
    private String updateurl;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // Width and height are fixed values in pixels, not scaled to the screen density.
        layoutParams.width = 800;
        layoutParams.height = 500;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;

        view = View.inflate(getApplicationContext(), R.layout.pop_update, null);
        btn_update_cancel = (Button) view.findViewById(R.id.btn_update_cancel);
        btn_update_ok = (Button) view.findViewById(R.id.btn_update);

        btn_update_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler ignores what, so any message removes the overlay.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        });
        btn_update_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens updateurl with a VIEW intent, handing the download to whatever app handles
                // the link. A service has no activity task, so the intent needs
                // FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(updateurl);
                intent.setData(content_url);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.e("升级服务开启--");
        version = SharedPreferencesUtil.getStringData(getApplicationContext(), "version", null);
        update = SharedPreferencesUtil.getStringData(getApplicationContext(), "update", null);
        updateurl = SharedPreferencesUtil.getStringData(getApplicationContext(), "updateurl", null);
        String lversion = Utils.getVersion(getApplicationContext());
        LogUtils.e("本地版本:" + lversion);
        // Versions are compared as plain strings, so any difference shows the prompt, older as
        // well as newer; a missing stored version shows nothing.
        if (version != null && !version.equals(lversion)) {
            if (update.equals("1")) {
                btn_update_cancel.setVisibility(View.GONE);
            }
            // The parent check keeps a repeated start from adding the same view twice; once cancel
            // removes it, the next start can add it again.
            if (view.getParent() == null) {
                windowManager.addView(view, layoutParams);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void downLoadPackage() {
        // onSuccess builds the install intent from this fixed file name inside the temp folder.
        final String path = Utils.tempPath(getApplicationContext()) + "/package.apk";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download(updateurl, Utils.tempPath(getApplicationContext()), new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                LogUtils.e("下载升级包完成");
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                File file = new File(path);
                Uri uri = Uri.fromFile(file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                startService(intent);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("下载升级包失败:" + s);
                // A forced update ("1") offers only an exit button, which ends the app and then
                // the process through System.exit(0).
                if (update.equals("1")) {
                    Dialog dialog = new AlertDialog.Builder(getApplicationContext())
                            .setMessage("下载升级包失败")
                            .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    App.getInstance().exit();
                                    System.exit(0);
                                }
                            })
                            .create();
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    dialog.show();
                } else {
                    Toast.makeText(getApplicationContext(), "升级包下载失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                LogUtils.e("progress:" + current + "/" + total);
            }
        });
    }

    /**
     * Created at field initialisation on the service's main thread. Returning false lets Handler
     * fall back to its own handleMessage, which does nothing by default.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            windowManager.removeView(view);
            return false;
        }
    });

    /**
     * Inflated in onCreate and shared by the button listeners, onStartCommand and the handler.
     */
    View view;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
