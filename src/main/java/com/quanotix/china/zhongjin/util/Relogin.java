/*
 * Re-authenticates against the server in the background from credentials saved on the device. init
 * reads the saved host into App.APPHOST and starts a chain of async calls: getCookie fetches a
 * session cookie and puts it in App.cookieStore, then login posts the newest stored user name and
 * password using that cookie. A successful login refreshes permissions and update settings, opens
 * the detail screen for any pending push, and stops ReloginService. A failure along the chain
 * sends the user to LoginActivity instead. Each callback starts the next step, so the steps run in
 * this order only.
 */
package com.quanotix.china.zhongjin.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.activity.ApproveDetailActivity;
import com.quanotix.china.zhongjin.activity.LoginActivity;
import com.quanotix.china.zhongjin.activity.MeetingDetailActivity;
import com.quanotix.china.zhongjin.bean.LoginBean;
import com.quanotix.china.zhongjin.service.ReloginService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.UUID;

import org.apache.http.impl.client.DefaultHttpClient;

public class Relogin {

    private Context context;

    private SqlUtil sqlUtil;

    /**
     * Server base address read from preferences; it is also copied into App.APPHOST, which every
     * request URL here is built from.
     */
    private String hostip;

    /**
     * Credentials from the latest user_info row. If that table is empty, these keep their earlier
     * values, which are null on the first call.
     */
    private String user;

    private String pass;

    /**
     * The context is used for preferences, toasts, the database helper and starting activities and
     * the service stop.
     */
    public Relogin(Context context) {
        this.context = context;

        sqlUtil = new SqlUtil(context);
    }

    /**
     * Entry point: the host must be set in App.APPHOST before getCookie builds its URL from it.
     */
    public void init() {
        hostip = SharedPreferencesUtil.getStringData(context, "hostip", null);
        App.APPHOST = hostip;
        getCookie();
    }

    /**
     * Posts the saved userId with the shared cookie store. Success starts the cookie-then-login
     * chain again; failure, or no saved host, goes to the login screen.
     */
    private void logout() {
        final String hostip = SharedPreferencesUtil.getStringData(context, "hostip", null);
        if(!TextUtils.isEmpty(hostip)){
            App.APPHOST = hostip;

            final String url = App.APPHOST + "/base/logout.json";
            LogUtils.e("url:" + url);

            String userid = SharedPreferencesUtil.getStringData(context, "userId", null);
            LogUtils.e("userid:" + userid);

            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configCookieStore(App.cookieStore);

            RequestParams params = new RequestParams();
            params.addBodyParameter("userId", userid);

            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    getCookie();
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    LogUtils.e("登出请求失败:" + s);
                    goToLogin();
                }
            });
        }else{
            goToLogin();
        }
    }

    /**
     * Fallback for every failed step: it clears the stored login info, so the user must sign in by
     * hand, then stops the service.
     */
    private void goToLogin() {
        Toast.makeText(context,"登录状态异常，请重新登录",Toast.LENGTH_SHORT).show();
        sqlUtil.clearLoginInfo();
        Intent intent = new Intent(context,LoginActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required by Android when an activity is started from a context
        // that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        stopService();
    }

    /**
     * Opens a fresh session. Its cookie is captured only on success, and login runs only after
     * that, so login always reuses this session.
     */
    private void getCookie() {
        final String url = App.APPHOST + "/servlet/imageServlet";
        LogUtils.e("url:" + url);

        final HttpUtils httpUtils = new HttpUtils();

        RequestParams params = new RequestParams();
        // A random uuid is sent on each call, so repeated requests never share the same
        // parameters.
        params.addBodyParameter("uuid", "" + UUID.randomUUID());

        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The cookies live in the client of this HttpUtils instance. Saving its store
                // globally lets login and logout send the same session.
                DefaultHttpClient httpClient = (DefaultHttpClient) httpUtils.getHttpClient();
                App.cookieStore = httpClient.getCookieStore();
                login();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("Cookie请求失败:" + s);
                goToLogin();
            }
        });
        
    }

    /**
     * Reads stored credentials and posts them to loginCheck. The outcome decides where the user
     * lands next: the normal flow, a pushed item, or the login screen.
     */
    private void login() {
        App.initDB();
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "com.baidu.pushservice.BIND_CACHE", Context.MODE_PRIVATE);
        // Push channel id from the push service's bind cache; it is sent as an empty string when
        // the device has not bound yet.
        String cid = sharedPreferences.getString("channel_id", "");

        // Ordering by id descending with limit 1 picks the most recently inserted user row.
        Cursor cursor = App.writableDatabase.rawQuery("select * from user_info order by id desc limit 1", null);
        if (cursor.moveToFirst()) {
            user = cursor.getString(cursor.getColumnIndex("user_name"));
            pass = cursor.getString(cursor.getColumnIndex("user_pass"));
        }
        cursor.close();

        // Missing credentials skip the network call and go straight to the login screen.
        if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(pass)) {
            String url = App.APPHOST + "/base/loginCheck";
            LogUtils.e("login url:" + url);

            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            httpUtils.configCookieStore(App.cookieStore);
            params.addBodyParameter("userName", user);
            params.addBodyParameter("password", pass);
            // The validate code is sent as a fixed "1" rather than read from the captcha image.
            params.addBodyParameter("validateCode", "1");
            params.addBodyParameter("channelId",cid);
            params.addBodyParameter("deviceOsType","ANDROID");
            params.addBodyParameter("mobileFlag","m");
            // A new random device id is generated on every relogin.
            params.addBodyParameter("mobileDeviceId", "" + UUID.randomUUID());
            params.addBodyParameter("versionNo",Utils.getVersion(context));

            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // "get_num" is broadcast before the response is parsed, so listeners hear it
                    // even when parsing later fails.
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                    localBroadcastManager.sendBroadcast(new Intent("get_num"));
                    try {
                        LoginBean loginBean = GsonUtil.jsonToBean(responseInfo.result, LoginBean.class);
                        // When the server reports ifUpdate "Y", processing stops and the login
                        // screen is opened. Permissions, settings and pending pushes are left
                        // untouched.
                        if(!TextUtils.isEmpty(loginBean.ifUpdate)&&"Y".equals(loginBean.ifUpdate)){
                            Intent intent = new Intent(context,LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            stopService();
                            return;
                        }
                        // A null permission list leaves both the stored permissions and the
                        // channel check as they were.
                        if (loginBean.user.permissionList != null) {
                            sqlUtil.insertPermission(loginBean.user.permissionList);
                            ChannelManager.getInstance().checkPermission(loginBean.user.permissionList);
                        }
                        // Version, mandatory-update flag and update URL are saved first, and only
                        // then is "get_update" broadcast, so listeners read the new values.
                        SharedPreferencesUtil.saveStringData(context, "version", loginBean.companyConfig.configMap.MobileVersionNo);
                        SharedPreferencesUtil.saveStringData(context, "update", loginBean.companyConfig.configMap.MandatoryUpdate);
                        SharedPreferencesUtil.saveStringData(context, "updateurl", loginBean.companyConfig.configMap.AndroidUpdateUrl);
                        localBroadcastManager.sendBroadcast(new Intent("get_update"));
                    } catch (Exception e) {
                        LogUtils.e("relogin解析失败:" + e.toString());
                        goToLogin();
                        return;
                    }
                    //处理推送种类 直接跳转到推送详细信息
                    String pushId = SharedPreferencesUtil.getStringData(context,"pushid",null);
                    String pushObject = SharedPreferencesUtil.getStringData(context,"pushobject",null);
                    String actionName = SharedPreferencesUtil.getStringData(context,"actionName","");
                    // The pending push keys are removed before dispatch, so a push opens its
                    // screen at most once. actionName is not removed here.
                    SharedPreferencesUtil.removeStringData(context,"pushid");
                    SharedPreferencesUtil.removeStringData(context,"pushobject");
                    // A push is handled only when both an id and an object type were stored.
                    // Unknown types fall to default and open nothing.
                    if(!TextUtils.isEmpty(pushId)&&!TextUtils.isEmpty(pushObject)){
                        switch (pushObject){
                            case "01": {
                                Intent intent = new Intent(context.getApplicationContext(),ApproveDetailActivity.class);
                                intent.putExtra("id",pushId);
                                intent.putExtra("flag","0");
                                intent.putExtra("actionName",actionName);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.getApplicationContext().startActivity(intent);
                                break;
                            }
                            case "02":
                                String code = SharedPreferencesUtil.getStringData(context,"companyCode","");
                                // For type "02", the detail screen opens only when the saved
                                // company code equals "ds". Any other code just shows a toast.
                                if("ds".equals(code )){
                                    Intent intent = new Intent(context.getApplicationContext(),ApproveDetailActivity.class);
                                    intent.putExtra("id",pushId);
                                    intent.putExtra("flag","0");
                                    intent.putExtra("actionName",actionName);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.getApplicationContext().startActivity(intent);
                                }else{
                                    Toast.makeText(context,"请到PC端处理",Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case "03":
                                // Type "03" opens the meeting detail screen and passes only the
                                // id.
                                Intent intent2 = new Intent(context.getApplicationContext(),MeetingDetailActivity.class);
                                intent2.putExtra("id",pushId);
                                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.getApplicationContext().startActivity(intent2);
                                break;
                            default:

                                break;
                        }
                    }
                    // Reached after the push handling on every path that gets here, so the service
                    // ends once relogin is finished.
                    stopService();
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    LogUtils.e("Relogin登录失败:");
                    stopService();
                    goToLogin();
                }
            });
        } else {
            // Opens the login screen without clearing stored login info, unlike goToLogin.
            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            stopService();
        }
    }

    /**
     * Stops ReloginService through an explicit intent. This works whether or not the context is
     * that service.
     */
    private void stopService() {
        Intent intent = new Intent(context, ReloginService.class);
        context.stopService(intent);
    }
}
