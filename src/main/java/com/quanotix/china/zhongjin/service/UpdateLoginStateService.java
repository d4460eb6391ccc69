/*
 * Polls the server every 30 seconds with the saved user id and push channel id. When the response
 * code is "1", it shows a system-level dialog saying the account is logged in on another device,
 * and confirming it stops polling and exits the app. The handler and runnable are statics on App,
 * so repeated start commands share a single polling loop. The "dialog" preference set to "1" keeps
 * the dialog from showing again until it is confirmed.
 */
package com.quanotix.china.zhongjin.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.WindowManager;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.bean.CodeBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

public class UpdateLoginStateService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A fresh Handler is made on each start, but the runnable looks up App.updateHandler on
        // every run, so reposts go to the newest handler.
        App.updateHandler = new Handler();
        // Only the first start creates and posts the runnable; later starts just replace the
        // handler.
        if (App.updateRunnable == null) {
            App.updateRunnable = new Runnable() {
                @Override
                public void run() {
                    // The request is sent and the next run is scheduled 30 * 1000 = 30000 ms later
                    // whatever the response is, so polling continues after failures.
                    req();
                    try {
                        App.updateHandler.postDelayed(App.updateRunnable, 1000 * 30);
                    } catch (Exception ex) {

                    }
                }
            };
            App.updateHandler.post(App.updateRunnable);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void req() {
        String url = App.APPHOST + "/m/activiti/updateMobileLogingTime.json";
        // If either preference is missing, null is sent as that parameter.
        String userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
        String channelId = SharedPreferencesUtil.getStringData(getApplicationContext(), "channelid", null);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("mobileDeviceId", channelId);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    CodeBean bean = GsonUtil.jsonToBean(responseInfo.result, CodeBean.class);
                    // Codes other than "1" are ignored; a parse or null error is caught below and
                    // only logged.
                    if (bean.code.equals("1")) {
                        String d = SharedPreferencesUtil.getStringData(getApplicationContext(), "dialog", null);
                        // The flag is kept in preferences, so it survives restarts and blocks the
                        // dialog until the user confirms it.
                        if (TextUtils.isEmpty(d) || !d.equals("1")) {
                            Dialog dialog = new AlertDialog.Builder(getApplicationContext())
                                    .setTitle("提示")
                                    .setMessage("该用户已在其他设备登录")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SharedPreferencesUtil.removeStringData(getApplicationContext(), "dialog");
                                            // Removing the callbacks cancels the pending run, so
                                            // polling stops before the app exits.
                                            App.updateHandler.removeCallbacks(App.updateRunnable);
                                            App.getInstance().exit();
                                        }
                                    }).create();
                            dialog.setCancelable(false);
                            // An application context has no activity window, so the dialog is
                            // given the system alert window type to be shown from the service.
                            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                            dialog.show();
                            SharedPreferencesUtil.saveStringData(getApplicationContext(), "dialog", "1");
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.e(ex.toString());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("请求失败:" + s);
            }
        });
    }
}
