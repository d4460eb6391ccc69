/*
 * Shows a server page inside a WebView. The intent extra type picks the page, and for the flow
 * chart the extras flag and id do too. initData reads the extras and registers a local receiver.
 * getData then fetches the page HTML natively with the shared cookie store. processData copies the
 * first session cookie into the WebView cookie manager and renders the HTML against APPHOST. Page
 * script calls the injected JsObject to close the activity or to hand over file JSON. That JSON is
 * sent as an h5_file local broadcast, and the receiver opens DownloadFileActivity with it. A
 * login-logo request, or an empty cookie store, opens LoginActivity and calls App exit.
 */
package com.quanotix.china.zhongjin.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.FileListBean;
import com.quanotix.china.zhongjin.bean.WebFileBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.LocalBroadcastUtil;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.quanotix.china.zhongjin.util.Utils;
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
import com.tencent.bugly.crashreport.CrashReport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * WebView
 */
public class WebViewActivity extends BaseActivity {

    private WebView              webView;
    private String               url;

    @ViewInject (R.id.title_web)
    private RelativeLayout       rlTitle;

    @ViewInject (R.id.tv_title)
    private TextView             title;

    @ViewInject (R.id.iv_title_back)
    private ImageView            back;

    /**
     * Filled from intent extras in initData. type chooses the page in getData, and "6" also shows
     * the title bar and allows system back. flag and id are only read for type "6".
     */
    private String               type = "";
    private String               flag = "";
    private String               id   = "";

    private WebSettings          settings;
    /**
     * The last raw JSON string passed in by androidReceiveData, forwarded as the broadcast's data
     * extra.
     */
    private String               fileInfo;
    /**
     * Set only when managerWebviewCookie finds a cookie to copy. It stays null otherwise, which is
     * why processData checks it before flush.
     */
    private CookieManager        cookieManager;
    /**
     * Registered in initReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver    receiver;

    @Override
    public void initView() {
        setContentView(R.layout.activity_webview);
        ViewUtils.inject(this);
        webView = (WebView) findViewById(R.id.webView);
        // Page JavaScript reaches the JsObject methods as window.injectedObject. Only methods
        // marked JavascriptInterface are callable from the page.
        webView.addJavascriptInterface(new JsObject(), "injectedObject");
        settings = webView.getSettings();
        // JavaScript has to be on for the page to call injectedObject at all.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true); // 设置webview推荐使用的窗口
        settings.setLoadWithOverviewMode(true); // 设置webview加载的页面的模式
        settings.setBuiltInZoomControls(true); // 设置内置的缩放控件
        // 不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 禁止通过file urls加载的Javascript读取其他的本地文件
        settings.setAllowFileAccessFromFileURLs(false);
        // 禁止通过file urls加载的Javascript访问任意来源
        settings.setAllowUniversalAccessFromFileURLs(false);
    }

    @Override
    public void initData() {
        // A missing type extra makes type.equals throw. The empty catch swallows it, so the
        // receiver is still registered and getData still runs. getData then skips the URL switch,
        // because TextUtils.isEmpty treats null as empty.
        try {
            type = getIntent().getStringExtra("type");
            flag = getIntent().getStringExtra("flag");
            id = getIntent().getStringExtra("id");
            if (type.equals("6")) {
                // 流程图
                rlTitle.setVisibility(View.VISIBLE);
                title.setText("流程图");
            }
        } catch (Exception e) {
        }

        // The receiver is registered before the page is fetched, so it is already listening by the
        // time page script can call androidReceiveData.
        initReceiver();
        getData();
    }

    private void getData() {
        // A host saved under the hostip preference replaces the global App.APPHOST before any URL
        // is built. That value is also used later as the cookie URL and the base URL.
        String hostip = SharedPreferencesUtil.getStringData(getApplicationContext(), "hostip", null);
        if (!TextUtils.isEmpty(hostip)) {
            App.APPHOST = hostip;
        }
        if (TextUtils.isEmpty(type)) {
        } else {
            // Each type maps to one page under APPHOST; for example, type "3" gives APPHOST +
            // "/task/taskMainFormApp".
            switch (type) {
                case "0":
                    url = App.APPHOST + "/announcement/announcementMainApp";
                    break;
                case "1":
                    url = App.APPHOST + "/plan/planMainFormApp";
                    break;
                case "2":
                    url = App.APPHOST + "/journalApp/journalMainFormApp";
                    break;
                case "3":
                    url = App.APPHOST + "/task/taskMainFormApp";
                    break;
                case "4":
                    url = App.APPHOST + "/memo/memoMainHomeApp";
                    break;
                case "5":
                    url = App.APPHOST + "/mainline/myMainlineApp";
                    break;
                case "6":
                    // Flags "0" (pending) and "2" (知会) look up the flow by task id, "1" by
                    // instance id. For example, flag "1" and id "42" give APPHOST +
                    // "/activiti/followFlow?instId=42&mobileFlag=m".
                    if (flag.equals("0") || flag.equals("2")) {
                        url = App.APPHOST + "/activiti/followFlow?taskId=" + id + "&mobileFlag=m";
                    } else if (flag.equals("1")) {
                        url = App.APPHOST + "/activiti/followFlow?instId=" + id + "&mobileFlag=m";
                    }
                    break;
            }
        }
        HttpUtils httpUtils = new HttpUtils();
        // Requests from this client use the shared App.cookieStore, so the page request carries
        // the logged-in session cookies.
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        // The HTML is fetched natively, not by the WebView, and passed to processData. On failure
        // the user is told and the WebView stays blank.
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("res:" + responseInfo.result);
                // The raw HTML goes to processData, which sets the WebView cookie before rendering
                // it.
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("error:" + msg);
                Toast.makeText(WebViewActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 处理webview中cookie 版本兼容
    private void managerWebviewCookie() {
        // 获取app中cookie信息
        if (App.cookieStore != null && App.cookieStore.getCookies().size() > 0) {
            // 取出cookie第一条信息
            Cookie cookie = App.cookieStore.getCookies().get(0);
            // 获取cookie的[name=value]值
            String cookieStr = cookie.getName() + "=" + cookie.getValue();
            // Only the first cookie in the store is copied, as a single name=value pair set for
            // the APPHOST URL.
            LogUtils.e("cookieName:" + cookie.getName());
            // cookie管理器
            cookieManager = CookieManager.getInstance();
            // 允许接受cookie
            cookieManager.setAcceptCookie(true);
            // 完成webview添加cookie操作
            cookieManager.setCookie(App.APPHOST, cookieStr);

        } else { // 为空时，到达登录页面。
            // With no cookie there is no session to pass to the WebView. So the login screen is
            // started and App.getInstance().exit() is called, and cookieManager stays null in this
            // branch.
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            App.getInstance().exit();
        }
    }

    /**
     * 盛放对象的容器
     */
    class JsObject {
        /**
         * 无参数
         */
        @JavascriptInterface
        public void closeWindow() {
            // Called by page script. JavascriptInterface methods run on a WebView background
            // thread, not the UI thread.
            LogUtils.e("closeWindow");
            WebViewActivity.this.finish();
        }

        /**
         * 自带两个参数
         */
        @JavascriptInterface
        public void androidReceiveData(String key, String info) {
            // key is only logged. info, the file JSON, is kept in fileInfo and sent as the data
            // extra of an h5_file broadcast, which the receiver from initReceiver turns into a
            // download screen.
            LogUtils.e("androidReceiveData:" + key + "--" + info);
            fileInfo = info;
            // 发送文件信息
            Intent h5Intent = new Intent();
            h5Intent.setAction("h5_file");
            h5Intent.putExtra("data", fileInfo);
            LocalBroadcastUtil.send(h5Intent);
        }
    }

    /**
     * 初始化广播接收器
     */
    private void initReceiver() {
        // 1.创建一个广播接收filter
        IntentFilter filter = new IntentFilter();
        filter.addAction("h5_file");
        // 2.创建广播对象
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    // The filter registers only h5_file, so that is the only action handled here.
                    switch (intent.getAction()) {
                        case "h5_file":
                            LogUtils.e("解析文件信息");
                            // 解析文件信息。
                            try {
                                // 文件信息
                                String data = intent.getStringExtra("data");
                                // A parse failure throws into the catch below, as does a null bean
                                // or code, or a null attachment when code is "true". The catch
                                // logs the message and reports the exception through CrashReport
                                // instead of letting it crash the app.
                                WebFileBean bean = GsonUtil.jsonToBean(data, WebFileBean.class);
                                WebFileBean.FileInfo fileInfo = bean.attachment;
                                // A download screen opens only when code is "true" and the
                                // attachment has an id; otherwise the broadcast is ignored.
                                if (bean.code.equals("true")) {
                                    if (fileInfo.id != null) {
                                        // FileInfo is an inner class of FileListBean, so an outer
                                        // FileListBean instance is needed to create it. The
                                        // attachment fields are copied one to one, with createDate
                                        // formatted by Utils.formateDate.
                                        FileListBean.FileInfo f = new FileListBean().new FileInfo();
                                        List<FileListBean.FileInfo> flist = new ArrayList<FileListBean.FileInfo>();
                                        f.file_id = fileInfo.id;
                                        f.file_ext = fileInfo.ext;
                                        f.file_name = fileInfo.originalFileName;
                                        f.file_owner = fileInfo.ownerName;
                                        f.file_time = Utils.formateDate(fileInfo.createDate);
                                        flist.add(f);
                                        // 跳转到下载文件页面
                                        Intent h = new Intent(getApplicationContext(),
                                                DownloadFileActivity.class);
                                        Bundle b = new Bundle();
                                        // DownloadFileActivity receives a one-item list under the
                                        // "file" key.
                                        b.putSerializable("file", (Serializable) flist);
                                        h.putExtras(b);
                                        startActivity(h);
                                    }
                                }
                            } catch (Exception e) {
                                LogUtils.e("error:" + e.getMessage());
                                CrashReport.postCatchedException(e);
                            }
                            break;
                    }
                }
            }
        };
        // 3.注册广播接收器
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
        // reach it.
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    @SuppressLint ("NewApi")
    private void processData(String result) {
        // Below API 21, CookieSyncManager must exist before cookies are set, and sync pushes them
        // to storage. From API 21 on, flush writes pending cookies at once. In both branches the
        // cookie is set before loadDataWithBaseURL, so the page's follow-up requests to APPHOST
        // carry the session.
        int version = Utils.getSdkVersion();
        if (version < Build.VERSION_CODES.LOLLIPOP) {
            LogUtils.e("sdkVersion < 21");
            CookieSyncManager.createInstance(WebViewActivity.this);
            // 处理webview中cookie 版本兼容
            managerWebviewCookie();
            // 立即同步cookie
            CookieSyncManager.getInstance().sync();
        } else {
            LogUtils.e("sdkVersion > 21");
            // 处理webview中cookie 版本兼容
            managerWebviewCookie();
            // 完成cookie写入webview内核 立即执行
            if (cookieManager != null) {
                // cookieManager is null when the store was empty and the login screen was opened
                // instead.
                cookieManager.flush();
            }
        }
        // With APPHOST as the base URL, relative links and resources in the fetched HTML resolve
        // against the server and send the cookie set for it.
        webView.loadDataWithBaseURL(App.APPHOST, result, "text/html", "utf-8", null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                LogUtils.e("shouldOverrideUrlLoading------------------------------------");
                // Returning the default lets the WebView itself load the clicked link.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.e("onPageFinished");
                super.onPageFinished(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Called for every resource the page requests, before it is loaded, on a WebView
                // worker thread.
                LogUtils.e("shouldInterceptRequest:" + url);
                // 页面加载了登录图片说明会话失效，跳转到登录页面
                if (url.contains("login-logo.png")) {
                    LogUtils.e("含有login-logo.png-----------------");
                    // After starting the login screen, the method still returns the default, so
                    // this resource request goes ahead.
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    App.getInstance().exit();
                }
                // The default response is null, so the WebView fetches the resource itself; this
                // hook only inspects URLs.
                return super.shouldInterceptRequest(view, url);
            }
        });
    }

    /**
     * Bound by the OnClick annotation to the title bar back icon, which closes the page.
     */
    @OnClick (value = {R.id.iv_title_back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back:
                this.finish();
                break;
        }
    }

    private void test() {
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops broadcasts from reaching a destroyed activity. Clearing the field
        // keeps the receiver from being unregistered a second time.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // System back closes only the flow chart page, type "6". Other pages show a toast asking
        // the user to use the top back button instead.
        if (type.equals("6")) { // 流程图
            super.onBackPressed();
        } else {
            Toast.makeText(this, "请使用顶部返回键", Toast.LENGTH_SHORT).show();
        }
    }
}
