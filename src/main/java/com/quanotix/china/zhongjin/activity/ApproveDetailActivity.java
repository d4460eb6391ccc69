/*
 * Shows one approval item as server-rendered HTML in a WebView, with a grid of action buttons
 * whose set depends on the "flag" extra: "0" pending, "1" processed, "2" my notices, "add" car
 * application, "addForm" form application. onCreate reads the extras and registers two local
 * broadcast receivers. It then starts getFlag, which fills processFlag and buttonFlagBean and for
 * pending items calls getBtns, and getData, which loads the page HTML, passing it through validate
 * for pending items before processData renders it. A button tap sets shared fields (btnFlag,
 * readFlag, intentFlag, confirmSubmit, App.btnText, App.commentStr). It then either posts to the
 * server through showApprove, distribute or disAgree and opens ApproveActivity, or calls a
 * JavaScript function in the page. The page answers through the injected JsObject, which stores
 * App.errorCode and App.message and sends a "msg" broadcast that getResult's receiver routes using
 * the addNode, bl_obj and closeSelf flags.
 */
package com.quanotix.china.zhongjin.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.ButtonsAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.ApproveBtns;
import com.quanotix.china.zhongjin.bean.ApproveRecordBean;
import com.quanotix.china.zhongjin.bean.ButtonFlagBean;
import com.quanotix.china.zhongjin.bean.CodeBean;
import com.quanotix.china.zhongjin.bean.DistributeBean;
import com.quanotix.china.zhongjin.bean.FileListBean;
import com.quanotix.china.zhongjin.bean.JSObjBean;
import com.quanotix.china.zhongjin.bean.ShowApprove2Bean;
import com.quanotix.china.zhongjin.bean.ShowApproveBean;
import com.quanotix.china.zhongjin.bean.ShowStopBean;
import com.quanotix.china.zhongjin.bean.WebFileBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.LocalBroadcastUtil;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.quanotix.china.zhongjin.util.SqlUtil;
import com.quanotix.china.zhongjin.util.Utils;
import com.quanotix.china.zhongjin.view.InformPop;
import com.quanotix.china.zhongjin.view.PopRules;
import com.quanotix.china.zhongjin.view.WaitDialog;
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

import org.json.JSONObject;

/**
 * 审核详情页面
 */
public class ApproveDetailActivity extends BaseActivity {

    /**
     * The fields marked with ViewInject stay null until ViewUtils.inject runs in onCreate, so no
     * method that touches a view may run before that call.
     */
    @ViewInject(R.id.nav_title)
    private TextView nav_title;

    @ViewInject(R.id.btn_review_detail_more)
    private Button btn_review_detail_more;

    @ViewInject(R.id.wv_review_detail)
    private WebView webView;

    @ViewInject(R.id.rl_approve_detail_content)
    private RelativeLayout rl_approve_detail_content;

    @ViewInject(R.id.iv_approve_detail_down)
    private ImageView iv_approve_detail_down;

    @ViewInject(R.id.gv_approve_detail)
    private GridView gv_approve_detail;

    @ViewInject(R.id.nav_back)
    private ImageView nav_back;

    @ViewInject(R.id.rl_review_detail)
    private RelativeLayout rl_review_detail;

    /**
     * Filled only by getFlag when flag is "0". showApprove refuses to post while it is null, and
     * getWebValue reads processId from it for every flow except the two "add" flows.
     */
    private ButtonFlagBean buttonFlagBean;
    /**
     * Page endpoint. getData overwrites it for every flag except "addForm", so only that flow
     * loads the URL passed in the intent extra.
     */
    private String url;
    /**
     * Item key taken from the "id" extra. Pending requests send it as "taskId", processed and
     * notice requests send it as "id", and getData and showApprove reload it from the
     * "approvedetailid" preference before use.
     */
    private String id;
    /**
     * Route selector read from the intent. onCreate and onResume call equals on it directly, so
     * the extra must be present.
     */
    private String flag;

    private WaitDialog waitDialog;

    /**
     * Process key returned by getFlag. It is sent as "key" to showApprove.json and
     * distribute.json, and as "processFlag" inside the JSON given to the page's JavaScript
     * functions.
     */
    private String processFlag;

    /**
     * Shared Intent slot reused by the popup handlers, getWebValue and inform. Each use creates a
     * new Intent before filling it.
     */
    private Intent intent;

    /**
     * Button labels. The same list is handed to ButtonsAdapter and read by position in
     * onItemClickListener, so the grid position and the list index must refer to the same entry.
     */
    private List<String> btns = new ArrayList<>();

    private PopupWindow popupWindow;

    private String title;

    /**
     * Parsed reply of showApprove.json, passed to ApproveActivity under the "showApprove" bundle
     * key by getWebValue.
     */
    private ShowApproveBean showApproveBean;

    /**
     * Rebuilt before each JavaScript call, so values from an earlier call are not carried over.
     */
    private JSONObject jsonObject;
    private SqlUtil sqlUtil;

    private String sql;

    private ButtonsAdapter buttonsAdapter;

    private String selectedBtnText;

    /**
     * btnFlag is "Y", "N" or "R" and readFlag is "", "1", "2" or "3", both forwarded to
     * ApproveActivity. comment is whatever the page last reported through getcomment. endTime and
     * status start as "" but are replaced by the intent extras, which may be null. They gate the
     * flowchart menu item and, for status "3" or "4", remove the notice buttons.
     */
    private String btnFlag, readFlag, intentFlag, comment, endTime = "", status = "",
            key, carId;

    /**
     * Credentials loaded by getPass from the newest user_info row and embedded in the JSON sent to
     * page functions.
     */
    private String user, pass, actionName;

    /**
     * isUpdated comes from the "isu" extra. closeSelf makes the next successful page reply close
     * the screen, and is set by revoke. bl_obj makes the next successful reply open
     * FileListActivity, and is set by menu item 5. approveShown is set by showApprove.
     */
    private boolean isUpdated, closeSelf, bl_obj, approveShown;

    /**
     * localBroadcastManager carries the "msg" receiver from getResult. broadcastManager carries
     * the signature, notice and task-id receiver from initReceiver. onDestroy unregisters both.
     */
    private LocalBroadcastManager localBroadcastManager, broadcastManager;

    private BroadcastReceiver broadcastReceiver, receiver;

    /**
     * DOM id of the page's comment input, reported by the page through JsObject.getactId after
     * onPageFinished asks for it. Until then it is null, and the comment scripts in showApprove,
     * distribute and disAgree look up that text instead.
     */
    private String actId;

    private DistributeBean distributeBean;

    /**
     * Read from preferences once here. It switches company-specific behaviour for "ds",
     * "hengfeng", "tianhe", "gongyin" and "zhongjin".
     */
    private String companyCode;

    /**
     * Page reply to addNode, parsed in getResult. inform reads its selectType to pick the next
     * screen.
     */
    private JSObjBean jsObjBean;

    /**
     * Starts as an instance with all fields null. The page replaces it through
     * androidGetUserComment, and showApprove and getWebValue read its meeting fields.
     */
    private GetUserComment getUserComment = new GetUserComment();

    /**
     * Both BaseActivity hooks are left empty; all setup happens in onCreate.
     */
    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this line comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_approve_detail);
        ViewUtils.inject(this);
        // Registers this screen with the application's activity list held by App.
        App.getInstance().addActivity(this);
        LogUtils.e("onCreate");

        waitDialog = new WaitDialog(this,
                android.R.style.Theme_Translucent_NoTitleBar);
        companyCode = SharedPreferencesUtil.getStringData(getApplicationContext(), "companyCode", "");
        // Publishes this WebView through a static field on App, so code outside this class can
        // reach the page while this screen exists.
        App.webView = webView;
        // Any exception while reading extras is swallowed. getResult sits inside this block, so
        // the "msg" receiver is not registered if an earlier line throws.
        try {
            id = getIntent().getStringExtra("id");
            // The id is saved so that getData and showApprove can reload it from preferences
            // instead of relying on the field.
            SharedPreferencesUtil.saveStringData(this, "approvedetailid", id);
            System.out.println("++++++++++++++++++ onCreate  id== " + id);
            url = getIntent().getStringExtra("url");
            title = getIntent().getStringExtra("title");
            flag = getIntent().getStringExtra("flag");
            actionName = getIntent().getStringExtra("actionName");
            endTime = getIntent().getStringExtra("endTime");
            status = getIntent().getStringExtra("status");
            key = getIntent().getStringExtra("key");
            carId = getIntent().getStringExtra("carId");
            isUpdated = getIntent().getBooleanExtra("isu", false);
            getResult();
        } catch (Exception e) {
        }
        // Runs after id is read, because the task id itself is added as a broadcast action.
        initReceiver();
        // flag为0:待办
        // flag为1:已办
        // flag为2:我的知会
        // flag为add:用车申请, addForm:表单申请

        if (flag.equals("add")) {
            title = "用车申请";
        }

        if (!TextUtils.isEmpty(title)) {
            // Long titles are cut to 14 characters plus an ellipsis. A 20-character title becomes
            // its first 14 characters followed by "...", 17 characters in all.
            if (title.length() > 14) {
                title = title.substring(0, 14) + "...";
            }
            nav_title.setText(title);
        }

        // WebView settings are applied before any content is loaded by getData.
        initWebView();
        initPopUpWindow();

        // Pending items start getFlag and getData in parallel. Their buttons come from getBtns,
        // called after getFlag succeeds and again from onResume.
        if (flag.equals("0")) {
            getFlag();
            getData();
            gv_approve_detail.setVisibility(View.VISIBLE);
            gv_approve_detail.setOnItemClickListener(onItemClickListener);
        } else if (flag.equals("1")) {
            getFlag();
            getData();
        } else if (flag.equals("add")) {
            getData();
            setCarBtns();
            gv_approve_detail.setVisibility(View.VISIBLE);
            gv_approve_detail.setOnItemClickListener(onItemClickListener);
            btn_review_detail_more.setVisibility(View.GONE);
        } else if (flag.equals("addForm")) {
            setFormBtns();
            getData();
            gv_approve_detail.setVisibility(View.VISIBLE);
            gv_approve_detail.setOnItemClickListener(onItemClickListener);
            btn_review_detail_more.setVisibility(View.GONE);
        } else if (flag.equals("2")) {
            setMyInformBtns();

            getData();
            gv_approve_detail.setVisibility(View.VISIBLE);
            gv_approve_detail.setOnItemClickListener(onItemClickListener);
            btn_review_detail_more.setVisibility(View.GONE);
        }
    }

    /**
     * A single button, so the expand arrow is hidden.
     */
    private void setCarBtns() {
        btns.clear();
        btns.add("提交审核");
        buttonsAdapter = new ButtonsAdapter(getApplicationContext(), btns);
        gv_approve_detail.setAdapter(buttonsAdapter);
        iv_approve_detail_down.setVisibility(View.GONE);
    }

    /**
     * Same single submit button as the car flow; showApprove and getWebValue tell the two apart by
     * flag.
     */
    private void setFormBtns() {

        btns.clear();
        btns.add("提交审核");
        buttonsAdapter = new ButtonsAdapter(getApplicationContext(), btns);
        gv_approve_detail.setAdapter(buttonsAdapter);
        iv_approve_detail_down.setVisibility(View.GONE);

    }

    /**
     * Offers only the notify action, which onItemClickListener routes to getProcessedInformData
     * when flag is "1".
     */
    private void setProcessedBtns() {
        btns.clear();
        btns.add("知会");
        buttonsAdapter = new ButtonsAdapter(getApplicationContext(), btns);
        gv_approve_detail.setAdapter(buttonsAdapter);
        iv_approve_detail_down.setVisibility(View.GONE);
    }

    /**
     * For status "3" or "4" this hides the grid and leaves btns empty with no adapter set.
     * Otherwise it offers "read" and "return", both handled through informedSubmit when flag is
     * "2".
     */
    private void setMyInformBtns() {
        btns.clear();
        if ("3".equals(status) || "4".equals(status)) {
            gv_approve_detail.setVisibility(View.GONE);
        } else {
            btns.add("已阅");
            btns.add("退回");
            buttonsAdapter = new ButtonsAdapter(getApplicationContext(), btns);
            gv_approve_detail.setAdapter(buttonsAdapter);
            iv_approve_detail_down.setVisibility(View.GONE);
        }
    }

    // 获取已处理的其他信息并保存到本地
    private void getOterInfo() {
        String url = App.APPHOST + "/m/activiti/getYclApprovedAgreeAndRecord.json";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.d("已处理--其他信息请求成功:" + responseInfo.result);
                        sqlUtil.insertOtherInfo(id, responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        LogUtils.e("已处理--其他信息请求失败:" + msg);
                    }
                });
    }

    /**
     * JavaScript must be enabled, because the page calls back through injectedObject and this
     * class calls page functions through javascript: URLs. Wide viewport with overview mode fits
     * the server page to the screen width.
     */
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.getAllowFileAccess();
    }

    // 更多操作的弹框
    private void initPopUpWindow() {
        View v = View.inflate(getApplicationContext(), R.layout.pop_approve_detail, null);
        TextView tv_pop_review_detail_1 = (TextView) v.findViewById(R.id.tv_pop_review_detail_1);
        TextView tv_pop_review_detail_2 = (TextView) v.findViewById(R.id.tv_pop_review_detail_2);
        TextView tv_pop_review_detail_3 = (TextView) v.findViewById(R.id.tv_pop_review_detail_3);
        TextView tv_pop_review_detail_4 = (TextView) v.findViewById(R.id.tv_pop_review_detail_4);
        TextView tv_pop_review_detail_5 = (TextView) v.findViewById(R.id.tv_pop_review_detail_5);
        TextView tv_pop_review_detail_cancel = (TextView) v.findViewById(R.id.tv_pop_review_detail_cancel);
        View line1 = v.findViewById(R.id.line_pop_review_detail_1);
        View line5 = v.findViewById(R.id.pop_approve_detail_line5);
        String companyCode = SharedPreferencesUtil.getStringData(this, "companyCode", "");
        // For "ds" the pre-approval item and its divider are hidden.
        if ("ds".equals(companyCode)) {
            tv_pop_review_detail_1.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }
        // The attachment-list item 5 and its divider are hidden for three companies.
        if ("hengfeng".equals(companyCode) || "tianhe".equals(companyCode) || "ds".equals(companyCode)) {
            tv_pop_review_detail_5.setVisibility(View.GONE);
            line5.setVisibility(View.GONE);
        }
        // Items 1 to 3 open detail screens and pass the same id and flag this screen received.
        tv_pop_review_detail_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                intent = new Intent(getApplicationContext(),
                        PreApproveProcessActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("flag", flag);
                startActivity(intent);
            }
        });
        tv_pop_review_detail_2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                intent = new Intent(getApplicationContext(),
                        TaskRecordActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("flag", flag);
                startActivity(intent);
            }
        });
        tv_pop_review_detail_3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                intent = new Intent(getApplicationContext(),
                        ApproveRecordActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("flag", flag);
                startActivity(intent);
            }
        });
        // Example: endTime "" and status "2" opens WebViewActivity with type "6", while status "5"
        // or "6", or any non-empty endTime, shows the "no flowchart at this stage" toast.
        tv_pop_review_detail_4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // 流程未结束时才显示流程图
                if (TextUtils.isEmpty(endTime) && !"5".equals(status) && !"6".equals(status)) {
                    intent = new Intent(ApproveDetailActivity.this, WebViewActivity.class);
                    intent.putExtra("type", "6");
                    intent.putExtra("flag", flag);
                    intent.putExtra("id", id);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "当前阶段没有流程图",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // bl_obj is set before calling androidDataList, so that when the page answers through
        // androidReceiveData with "true", getResult opens FileListActivity with the returned data.
        tv_pop_review_detail_5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bl_obj = true;
                popupWindow.dismiss();
                jsonObject = new JSONObject();
                try {
                    jsonObject.put("processFlag", processFlag);
                    getPass();
                    jsonObject.put("userName", user);
                    jsonObject.put("passWord", pass);
                    Log.i("approvetest", "参数：" + jsonObject.optString("processFlag"));
                    webView.loadUrl("javascript:androidDataList("
                            + ApproveActivity.toJsString(jsonObject) + ")");
                } catch (Exception e) {
                }
            }
        });
        tv_pop_review_detail_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The popup is focusable. The transparent background together with outside touchable lets
        // a tap outside close it, which triggers onDismissListener.
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(onDismissListener);
    }

    // ====================================================================

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            LogUtils.e(btns.get(position).toString());
            selectedBtnText = btns.get(position).toString();
            // For board-resolution flows every label goes to showApprove with btnFlag "Y". Only
            // the three vote labels change readFlag, so any other label keeps the previous
            // readFlag.
            if (isDsh(processFlag)) {
                // 董事会决议流程
                if (selectedBtnText.equals("同意")) {
                    readFlag = "";
                } else if (selectedBtnText.equals("不同意")) {
                    readFlag = "2";
                } else if (selectedBtnText.equals("弃权")) {
                    readFlag = "3";
                }
                btnFlag = "Y";
                intentFlag = "1";
                App.btnText = selectedBtnText;
                App.commentStr = selectedBtnText;
                confirmSubmit = false;
                showApprove();
            } else {
                // "agree" and "confirm" are treated the same way: btnFlag "Y", empty readFlag, and
                // the comment preset to "agree".
                if (selectedBtnText.equals("同意") || selectedBtnText.equals("确认")) {
                    App.btnText = "同意";
                    btnFlag = "Y";
                    readFlag = "";
                    intentFlag = "1";
                    App.commentStr = "同意";
                    confirmSubmit = false;
                    showApprove();
                } else if (selectedBtnText.equals("退回申请人")) {
                    App.btnText = "退回申请人";
                    btnFlag = "N";
                    readFlag = "";
                    intentFlag = "1";
                    App.commentStr = "不同意";
                    new AlertDialog.Builder(ApproveDetailActivity.this)
                            .setTitle("提示")
                            .setMessage("是否退回申请人?")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            confirmSubmit = true;
                                            showApprove();
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                        }
                                    }).show();

                } else if (selectedBtnText.equals("退回上一级")) {
                    App.btnText = "退回上一级";
                    btnFlag = "R";
                    readFlag = "";
                    intentFlag = "1";
                    App.commentStr = "不同意";
                    confirmSubmit = true;
                    showApprove();
                } else if (selectedBtnText.equals("已阅")) {
                    if (flag.equals("2")) {
                        // 处理知会
                        App.btnText = "已阅";
                        informedSubmit();
                    } else {
                        App.btnText = "已阅";
                        btnFlag = "Y";
                        readFlag = "1";
                        intentFlag = "1";
                        App.commentStr = "已阅";
                        confirmSubmit = false;
                        showApprove();
                    }
                } else if (selectedBtnText.equals("撤销")) {
                    App.btnText = "撤销";
                    new AlertDialog.Builder(ApproveDetailActivity.this)
                            .setTitle("提示")
                            .setMessage("确定撤销吗?")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            revoke();
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                        }
                                    }).show();
                } else if (selectedBtnText.equals("不同意")) {
                    App.btnText = "不同意";
                    disAgree();
                    App.commentStr = "不同意";
                } else if (selectedBtnText.equals("转授权")) {
                    App.btnText = "转授权";
                    informFlag = "3";
                    addNode();
                } else if (selectedBtnText.equals("知会")) {
                    informSent = false;
                    if (flag.equals("1")) {
                        getProcessedInformData();
                    } else {
                        App.btnText = "知会";
                        informFlag = "1";
                        if ("ds".equals(companyCode)) {
                            showInformPop();
                        } else {
                            addNode();
                        }

                    }

                } else if (selectedBtnText.equals("加签")) {
                    App.btnText = "加签";
                    informFlag = "2";
                    addNode();
                } else if (selectedBtnText.equals("分发")) {
                    App.btnText = "分发";
                    App.commentStr = "";
                    distribute();
                } else if (selectedBtnText.equals("提交审核")) {
                    App.btnText = "提交审核";
                    App.commentStr = "提交审核";
                    intentFlag = "4";
                    confirmSubmit = true;
                    showApprove();
                } else if (selectedBtnText.equals("退回")) {
                    App.btnText = "退回";
                    informedSubmit();
                }
            }

        }
    };
    /**
     * "1" notify, "2" add-sign, "3" delegation, as set by onItemClickListener. addNode uses it to
     * choose the page function, and inform uses it to choose the target screen.
     */
    private String informFlag;

    /**
     * Set by addNode so that the next "true" reply in getResult is parsed as a JSObjBean and
     * passed to inform. It is cleared when consumed.
     */
    private boolean addNode = false;

    /**
     * Becomes 1 after a "sign_success" broadcast. The following getData for a pending item then
     * adds flag=addnode to the request.
     */
    private int signSuccess = 0;

    private PopupWindow informPopupWindow;

    /**
     * "cs" or "cb" from the zhihui_1 or zhihui_2 broadcasts. An empty value means addNode omits
     * the "flag" key and inform omits the extra.
     */
    private String informType = "";

    /**
     * Guards against starting addNode twice when more than one zhihui broadcast arrives after a
     * single notify tap.
     */
    private boolean informSent;

    // ====================================================================
    // 设置弹框消失时的监听，使改变的背景透明度恢复
    PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            setBackGroiundAlpha(1.f);
        }
    };

    // 复写onClick事件
    @OnClick({R.id.btn_review_detail_more, R.id.nav_back, R.id.iv_approve_detail_down})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_review_detail_more:
                // The popup is anchored to the root layout at the bottom and the window is dimmed
                // while it shows.
                popupWindow.showAtLocation(rl_review_detail, Gravity.BOTTOM, 0, 0);
                setBackGroiundAlpha(0.8f);
                break;
            case R.id.nav_back:
                finish();
                break;
            case R.id.iv_approve_detail_down:
                App.buttonsExpanded = !App.buttonsExpanded;
                buttonsAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Changes the alpha of the whole window: 1.0 is fully opaque and 0.8 dims it while a popup is
     * open.
     */
    private void setBackGroiundAlpha(float alpha) {

        // 设置背景颜色变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        // 利用Window对象设置整个窗口的透明度
        getWindow().setAttributes(lp);
    }

    /**
     * Clearing onPause sends page replies back to the "msg" receiver. confirmSubmit is reset so
     * that a later tap does not reuse an earlier confirmation.
     */
    @Override
    protected void onResume() {
        System.out.println("++++++++++++++++++ onResume  id== " + id);
        super.onResume();
        onPause = false;
        confirmSubmit = false;
        LogUtils.e("onResume");
        // Buttons are refreshed on each resume only when flag is none of the four listed values,
        // which covers pending items.
        if (!flag.equals("add") && !flag.equals("addForm") && !flag.equals("1") && !flag.equals("2")) {
            getBtns();
        }

        // Another screen can store "pfinish" as "1" to ask this one to close. The key is removed
        // first so the request is acted on only once.
        String s = SharedPreferencesUtil.getStringData(
                getApplicationContext(), "pfinish", null);
        if (!TextUtils.isEmpty(s) && s.equals("1")) {
            SharedPreferencesUtil.removeStringData(getApplicationContext(),
                    "pfinish");
            ApproveDetailActivity.this.finish();
        }
    }

    /**
     * While true, JsObject.androidReceiveData sends "doAct" instead of "msg", so replies arriving
     * while another screen is in front skip this screen's getResult receiver.
     */
    private boolean onPause = false;

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.e("onpause");
        onPause = true;
        System.out.println("++++++++++++++++++ onPause  id== " + id);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LogUtils.e("onBackPressed");
        ApproveDetailActivity.this.finish();
    }

    /**
     * Both local receivers are unregistered here; their managers are null only if registration
     * never happened, which the checks allow for.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("++++++++++++++++++ onDestroy  id== " + id);
        if (broadcastReceiver != null && localBroadcastManager != null) {

            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }

        if (receiver != null && broadcastManager != null) {
            broadcastManager.unregisterReceiver(receiver);
        }

    }

    // 显示申请详情
    private void getData() {
        System.out.println("++++++++++++++++++ getData  id== " + id);
        waitDialog.show();
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams requestParams = new RequestParams();
        // flag0:待办 1:已办 2:我的知会 add:用车申请 addForm:表单申请
        switch (flag) {
            // With an actionName the path is built from it. For example, actionName "leave" gives
            // APPHOST + "/leave/gotoForm"; without one, App.processPath is used.
            case "0"://待办
                if (TextUtils.isEmpty(actionName)) {
                    url = App.APPHOST + App.processPath + "/" + "gotoForm";
                } else {
                    url = App.APPHOST + "/" + actionName
                            + "/gotoForm";
                }
                // The id is reloaded from preferences instead of using the field, matching the
                // value saved in onCreate.
                id = SharedPreferencesUtil.getStringData(this, "approvedetailid", "");
                requestParams.addBodyParameter("taskId", id);
                // After a signature broadcast the server is told to return the form in its
                // add-node state.
                if (signSuccess == 1) {
                    requestParams.addBodyParameter("flag", "addnode");
                }
                break;
            // Processed items load the PDF-style view by instance id with flag "inst"; notices
            // further down use the same endpoint with flag "task".
            case "1"://已办列表
                if (TextUtils.isEmpty(actionName)) {
                    url = App.APPHOST + App.processPath + "/" + "pdfForm";
                } else {
                    url = App.APPHOST + "/" + actionName
                            + "/pdfForm";
                }
                requestParams.addBodyParameter("id", id);
                LogUtils.e("id:" + id);
                requestParams.addBodyParameter("flag", "inst");
                break;
            // Car applications post the process key, the literal flag "add" and the car id to the
            // fixed applyOA endpoint.
            case "add":
                url = App.APPHOST + "/CarApply/applyOA.json";
                requestParams.addBodyParameter("key", key);
                requestParams.addBodyParameter("flag", flag);
                requestParams.addBodyParameter("carId", carId);
                break;
            // Form applications send flag "add" as well but keep the url from the intent extra.
            case "addForm":
                requestParams.addBodyParameter("key", key);
                requestParams.addBodyParameter("flag", "add");
                break;
            case "2"://我的知会
                if (TextUtils.isEmpty(actionName)) {
                    url = App.APPHOST + App.processPath + "/" + "pdfForm";
                } else {
                    url = App.APPHOST + "/" + actionName
                            + "/pdfForm";
                }
                requestParams.addBodyParameter("id", id);
                requestParams.addBodyParameter("flag", "task");
                break;
            default:
                break;
        }
        // Every variant also sends mobileFlag "m".
        requestParams.addBodyParameter("mobileFlag", "m");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.d("审核详情请求成功:" + responseInfo.result);
                        LogUtils.e("id: " + id);
                        LogUtils.e("signSuccess: " + signSuccess);
                        if ("0".equals(flag)) {
                            validate(responseInfo.result);
                        } else {
                            processData(responseInfo.result);
                        }
                    }

                    // Any failure closes the screen. If the message contains "Timeout" a
                    // connection-timeout toast is shown, otherwise a general retry toast.
                    @Override
                    public void onFailure(HttpException e, String msg) {
                        LogUtils.e("审核详情请求失败:" + msg);
                        waitDialog.dismiss();
                        String errStr;
                        if (msg.contains("Timeout")) {
                            errStr = "连接超时，请重试。";
                        } else {
                            errStr = "请求失败，请重试。";
                        }
                        Toast.makeText(ApproveDetailActivity.this.getApplicationContext(), errStr, Toast.LENGTH_SHORT)
                                .show();
                        ApproveDetailActivity.this.finish();
                    }
                });
    }

    /**
     * The JavaScript bridge is added before the HTML is loaded so that page scripts can reach
     * injectedObject. Relative links in the HTML resolve against App.APPHOST.
     */
    private void processData(String data) {
        webView.addJavascriptInterface(new JsObject(), "injectedObject");
        LogUtils.e("================result " + data);
        webView.loadDataWithBaseURL(App.APPHOST, data, "text/html", "utf-8",
                null);
        webView.setWebViewClient(new WebViewClient() {

            // Any navigation the page attempts opens LoginActivity and closes this screen.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {
                Intent intent = new Intent(ApproveDetailActivity.this, LoginActivity.class);
                startActivity(intent);
                ApproveDetailActivity.this.finish();
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                waitDialog.show();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                LogUtils.e("resource:" + url);
            }

            // The load is cancelled on any certificate error, so such a resource does not appear.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                handler.cancel();
            }

            // WebView calls this for each resource request from a thread other than the main
            // thread. The check only matches on the URL text.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              String url) {
                LogUtils.e("shouldInterceptRequest:" + url);
                // 加载到登录页的图片说明会话已失效，回到登录页
                if (url.contains("login-logo.png")) {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    App.getInstance().exit();
                }
                return super.shouldInterceptRequest(view, url);
            }

            // The content area becomes visible only once the page has finished. Then the page is
            // asked for its actId value, and the credentials and processFlag are handed to the
            // page's attachment download setup.
            @Override
            public void onPageFinished(WebView view, String url) {
                waitDialog.dismiss();
                rl_approve_detail_content.setVisibility(View.VISIBLE);
                LogUtils.e("网页加载结束");
                // The page answers through JsObject.getactId; later comment lookups depend on that
                // value having arrived.
                webView.loadUrl("javascript:window.injectedObject.getactId(document.getElementById('actId').value)");

                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("processFlag", processFlag);
                    getPass();
                    jsonObject.put("userName", user);
                    jsonObject.put("passWord", pass);
                    webView.loadUrl("javascript:androidSetDownloadAttachmentData("
                            + ApproveActivity.toJsString(jsonObject) + ")");
                } catch (Exception e) {
                }

                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * Registers one receiver for the signature, notify-type and task-id actions. It is
     * unregistered in onDestroy.
     */
    private void initReceiver() {
        System.out.println("++++++++++++++++++ initReceiver  id== " + id);
        IntentFilter intentFilter = new IntentFilter();
        // 签章广播
        intentFilter.addAction("sign_success");
        intentFilter.addAction("zhihui_1");
        intentFilter.addAction("zhihui_2");
        // 以任务id为action的广播，收到后发起审核
        intentFilter.addAction(id);

        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    // After a successful signature the page is reloaded with signSuccess set, so
                    // getData adds the add-node flag.
                    case "sign_success":
                        signSuccess = 1;
                        getData();
                        break;
                    case "zhihui_1":
                        informType = "cs";
                        // 避免重复发起知会
                        if (!informSent) {
                            addNode();
                        }
                        informSent = true;

                        break;
                    case "zhihui_2":
                        // Same as zhihui_1 but with type "cb"; informSent is set even when addNode
                        // is skipped.
                        informType = "cb";
                        if (!informSent) {
                            addNode();
                        }
                        informSent = true;
                        break;
                    case "show_approve":
                        confirmSubmit = true;
                        showApprove();
                        break;
                }

                // A broadcast whose action equals the task id starts a confirmed submit through
                // showApprove.
                if (intent.getAction().equals(id)) {
                    System.out.println("showApprove 接收到广播");
                    confirmSubmit = true;
                    showApprove();
                }
            }
        };

        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    // 验证表单信息是否正确(0:待办)
    private void validate(final String data) {
        String url = App.APPHOST + "/" + "baseFlow"
                + "/approveValid";

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);

        RequestParams params = new RequestParams();
        params.addBodyParameter("taskId", id);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            CodeBean bean = GsonUtil.jsonToBean(
                                    responseInfo.result, CodeBean.class);
                            if ("0".equals(bean.msg)) {
                                processData(data);
                            } else {
                                if ("ExploitList".equals(bean.msg)) {
                                    Toast.makeText(
                                            ApproveDetailActivity.this,
                                            "请进入'检索管理--案卷详情'对自定义申请进行规范化!",
                                            Toast.LENGTH_SHORT).show();
                                } else if (bean.msg != null && bean.msg.contains("ExploitList:")) {
                                    // Example: msg "ExploitList:A12" splits into "ExploitList" and
                                    // "A12", and "A12" is named in the toast.
                                    String[] temp = bean.msg.split(":");
                                    Toast.makeText(
                                            ApproveDetailActivity.this,
                                            "表单内条目：" + temp[1] + "被利用或已失效 请到表单中删除后再审批！",
                                            Toast.LENGTH_SHORT).show();
                                }
                                waitDialog.dismiss();
                                ApproveDetailActivity.this.finish();
                            }
                        } catch (Exception e) {
                            waitDialog.dismiss();
                            Toast.makeText(ApproveDetailActivity.this, "请求失败",
                                    Toast.LENGTH_SHORT).show();
                            ApproveDetailActivity.this.finish();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        waitDialog.dismiss();
                        Toast.makeText(ApproveDetailActivity.this, "请求失败",
                                Toast.LENGTH_SHORT).show();
                        ApproveDetailActivity.this.finish();
                    }
                });

    }

    // 显示按钮
    private void getBtns() {
        System.out.println("++++++++++++++++++ getBtns  id== " + id);
        waitDialog.show();
        String url = App.APPHOST + "/m/activiti/getFlowBtns.json";
        LogUtils.e("详情按钮标识请求URL:" + url);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);

        RequestParams params = new RequestParams();
        params.addBodyParameter("taskId", id);
        params.addBodyParameter("flag", "");

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.e("详情按钮请求成功:" + responseInfo.result);
                        try {
                            waitDialog.dismiss();
                            btns.clear();
                            ApproveBtns bean = GsonUtil.jsonToBean(
                                    responseInfo.result, ApproveBtns.class);
                            btns.addAll(bean.stringList);
                            // A list holding one empty label means no actions are available.
                            // finish() is called, but the rest of the method still runs.
                            if (btns.size() == 1 && btns.get(0).equals("")) {
                                ApproveDetailActivity.this.finish();
                            }
                            LogUtils.e("btns:" + btns.size());
                            // More than three labels shows the expand arrow. For example, 5 labels
                            // show it and 3 hide it.
                            if (btns.size() > 3) {
                                iv_approve_detail_down.setVisibility(View.VISIBLE);
                            } else {
                                iv_approve_detail_down.setVisibility(View.GONE);
                            }
                            buttonsAdapter = new ButtonsAdapter(getApplicationContext(), btns);
                            gv_approve_detail.setAdapter(buttonsAdapter);
                        } catch (Exception e) {
                            LogUtils.e("error:" + e.toString());
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        LogUtils.e("详情按钮请求失败:" + msg);
                        waitDialog.dismiss();
                        Toast.makeText(ApproveDetailActivity.this, "服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
                        ApproveDetailActivity.this.finish();
                    }
                });

    }

    /**
     * Sent to showApprove.json as "1" when true and "" otherwise. Set just before each showApprove
     * call and cleared in onResume.
     */
    private boolean confirmSubmit;

    // 审核操作
    private void showApprove() {
        System.out.println("++++++++++++++++++ showApprove  id== " + id);
        // 获取网页输入框中的意见内容
        webView.loadUrl("javascript:window.injectedObject.getcomment(document.getElementById('" + actId + "').value)");

        webView.loadUrl("javascript:androidSetApprovalVal()");
        approveShown = true;
        waitDialog.show();
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);

        String url;
        RequestParams params = new RequestParams();
        // The two "add" flows post to showSubmit.json with the process key. All other flows post
        // to showApprove.json and require buttonFlagBean from getFlag, so they stop here with a
        // toast if getFlag has not succeeded.
        if (flag.equals("add") || flag.equals("addForm")) {
            url = App.APPHOST + "/" + "baseFlow"
                    + "/showSubmit.json";
        } else {
            url = App.APPHOST + "/m/activiti/showApprove.json";
            params.addBodyParameter("mobileFlag", "Y");
            if (buttonFlagBean == null) {
                waitDialog.dismiss();
                Toast.makeText(ApproveDetailActivity.this, "请求失败",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // A null isDefinition is sent as an empty string.
            String isD = buttonFlagBean.isDefinition == null ? ""
                    : buttonFlagBean.isDefinition;
            params.addBodyParameter("isDefinition", isD);
            if (confirmSubmit) {
                params.addBodyParameter("confirmSubmit", "1");
            } else {
                params.addBodyParameter("confirmSubmit", "");
            }
        }
        if (!flag.equals("add") && !flag.equals("addForm")) {
            id = SharedPreferencesUtil.getStringData(this, "approvedetailid", "");
            System.out.println("++++++++++++++++++ showApprove22222  id== " + id);
            params.addBodyParameter("taskId", id);
            params.addBodyParameter("key", processFlag);
        } else {
            params.addBodyParameter("key", key);
        }

        // 点击同意或已阅
        if (App.commentStr.equals("同意") || App.commentStr.equals("已阅")) {
            try {
                params.addBodyParameter("meeting", getUserComment.meeting);
            } catch (Exception e) {
            }
        }

        // 点击退回申请人、退回上一级
        if (App.btnText.equals("退回申请人") || App.btnText.equals("退回上一级")) {
            params.addBodyParameter("msg", "N");
        } else if (flag.equals("add") || flag.equals("addForm")) {
            // 如果是新增的
            params.addBodyParameter("msg", "Y");
        } else {
            params.addBodyParameter("msg", "Y");
        }

        params.addBodyParameter("readFlag", readFlag);

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.d("show approve 请求成功:" + responseInfo.result);
                        waitDialog.dismiss();
                        // Any reply containing the text "exception" is treated as a server error
                        // and closes the screen.
                        if (responseInfo.result.contains("exception")) {
                            Toast.makeText(getApplicationContext(), "接口异常",
                                    Toast.LENGTH_SHORT).show();
                            ApproveDetailActivity.this.finish();
                        } else {
                            try {
                                // "gongyin" always shows the rules dialog. "zhongjin" shows it
                                // only when the reply contains "ruleType" and the button was
                                // "agree" or "read". For example, zhongjin with "return one level"
                                // goes on to getWebValue.
                                if ("gongyin".equals(companyCode) || ("zhongjin".equals(companyCode)
                                        && responseInfo.result.contains("ruleType") && (App.btnText.equals("同意") || App.btnText.equals("已阅")))) {
                                    showPopRule(responseInfo.result);
                                } else {
                                    showApproveBean = GsonUtil.jsonToBean(
                                            responseInfo.result, ShowApproveBean.class);
                                    getWebValue();
                                }
                            } catch (Exception e) {
                                LogUtils.e("ex:" + e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        LogUtils.e("showapprove请求失败:" + msg);
                        Toast.makeText(ApproveDetailActivity.this, "请求失败",
                                Toast.LENGTH_SHORT).show();
                        waitDialog.dismiss();
                    }
                });
    }

    /**
     * Passes the parsed reply, the title, the task id and processFlag to the PopRules dialog
     * fragment through its arguments.
     */
    private void showPopRule(String result) {
        System.out.println("++++++++++++++++++ showPopRule  id== " + id);
        ShowApprove2Bean pr = GsonUtil.jsonToBean(result, ShowApprove2Bean.class);
        PopRules pop = new PopRules();
        Bundle args = new Bundle();
        args.putSerializable("data", pr);
        args.putString("title", title);
        args.putString("taskId", id);
        args.putString("key", processFlag);
        pop.setArguments(args);
        pop.show(getFragmentManager(), "pop_rules");
    }

    /**
     * Opens ApproveActivity with extras that depend on flag. For "gongyin" and "zhongjin"
     * approvals it first stops with a toast when the page says a meeting choice is needed ("1")
     * and the choice is still "0".
     */
    private void getWebValue() {
        System.out.println("++++++++++++++++++ getWebValue  id== " + id);
        waitDialog.dismiss();
        if (("gongyin".equals(companyCode) || "zhongjin".equals(companyCode))
                && (App.commentStr.equals("同意") || App.commentStr.equals("已阅"))) {
            try {
                if ("1".equals(getUserComment.isNeedMeetingTip)
                        && "0".equals(getUserComment.meeting)) {
                    Toast.makeText(this, "请选择是否上会", Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (Exception e) {
            }
        }
        // 跳转到审核提交界面
        intent = new Intent(getApplicationContext(),
                ApproveActivity.class);
        // The car flow passes flag "carForm" with the process key as flagType. The form flow
        // passes flag "addForm", the id and the key.
        if (flag.equals("add")) {
            intent.putExtra("flag", "carForm");
            intent.putExtra("flagType", key);
        } else if (flag.equals("addForm")) {
            intent.putExtra("flag", "addForm");
            intent.putExtra("processId", id);
            intent.putExtra("processFlag", key);
        } else {
            intent.putExtra("id", id);
            intent.putExtra("flag", intentFlag);
            intent.putExtra("btnFlag", btnFlag);
            intent.putExtra("readFlag", readFlag);
            intent.putExtra("comment", comment);
            intent.putExtra("btnText", App.btnText);
            if ("gongyin".equals(companyCode) || "zhongjin".equals(companyCode)) {
                intent.putExtra("isNeedMeetingTip", getUserComment.isNeedMeetingTip);
            }
            // Relies on buttonFlagBean being non-null, which showApprove checks before this method
            // can be reached.
            intent.putExtra("processId", buttonFlagBean.processId);
            intent.putExtra("taskId", id);
            intent.putExtra("processFlag", processFlag);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("showApprove", showApproveBean);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // 获取按钮标识(flag为0:待办 1:已办)
    private void getFlag() {
        System.out.println("++++++++++++++++++ getFlag  id== " + id);
        String url = "";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        if (flag.equals("0")) {//待办
            url = App.APPHOST + "/m/activiti/getApprovedAgreeAndRecord.json";
            params.addBodyParameter("taskId", id);
        } else if (flag.equals("1")) {//已办列表
            url = App.APPHOST + "/m/activiti/getYclApprovedAgreeAndRecord.json";
            params.addBodyParameter("id", id);
        }
        LogUtils.e("详情按钮标识请求URL:" + url);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.d("详情按钮标识请求成功:" + responseInfo.result);
                        try {
                            // A reply containing "exception" shows a toast and closes the screen
                            // before any parsing.
                            if (responseInfo.result.contains("exception")) {
                                Toast.makeText(ApproveDetailActivity.this, "接口异常",
                                        Toast.LENGTH_SHORT).show();
                                ApproveDetailActivity.this.finish();
                            } else {
                                if (flag.equals("0")) {
                                    buttonFlagBean = GsonUtil.jsonToBean(
                                            responseInfo.result,
                                            ButtonFlagBean.class);
                                    processFlag = buttonFlagBean.processFlag;
                                    if (!buttonFlagBean.returnCode.equals("error")) {
                                        getBtns();
                                    }
                                } else if (flag.equals("1")) {
                                    ApproveRecordBean bean = GsonUtil.jsonToBean(
                                            responseInfo.result,
                                            ApproveRecordBean.class);
                                    processFlag = bean.processFlag;
                                }
                                LogUtils.e("xx");
                            }
                        } catch (Exception e) {
                            LogUtils.e("详情按钮标识解析失败:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        LogUtils.e("详情按钮标识请求失败:" + msg);
                    }
                });

    }

    // 撤销
    private void revoke() {
        closeSelf = true;
        jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject();
            jsonObject.put("processFlag", processFlag);
            getPass();
            jsonObject.put("userName", user);
            jsonObject.put("passWord", pass);
            webView.loadUrl("javascript:androidCancel(" + ApproveActivity.toJsString(jsonObject) + ")");
        } catch (Exception e) {
        }
    }

    // 获取用户名和密码
    private void getPass() {
        try {
            App.initDB();
            Cursor cr = App.writableDatabase.rawQuery(
                    "select * from user_info order by id desc limit 1", null);
            if (cr.moveToFirst()) {
                user = cr.getString(cr.getColumnIndex("user_name"));
                pass = cr.getString(cr.getColumnIndex("user_pass"));
            }
            cr.close();
        } catch (Exception e) {
            LogUtils.e("ex:" + e.toString());
        }
    }

    // 广播接收
    private void getResult() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter("msg");
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                waitDialog.dismiss();
                LogUtils.e("收到广播");
                switch (App.errorCode) {
                    // On success the pending flags are checked in a fixed order: addNode, then
                    // bl_obj, then closeSelf. Only the first one set is acted on and cleared.
                    case "true": {
                        if (addNode) {
                            addNode = false;
                            LogUtils.e(App.message);
                            try {
                                jsObjBean = GsonUtil.jsonToBean(App.message,
                                        JSObjBean.class);
                                inform();
                            } catch (Exception e) {
                                LogUtils.e("addNodeBean解析错误:" + e.toString());
                            }

                        } else if (bl_obj) {
                            bl_obj = false;
                            Intent intent1 = new Intent(getApplicationContext(), FileListActivity.class);
                            intent1.putExtra("data", App.message);
                            intent1.putExtra("id", id);
                            intent1.putExtra("flag", flag);
                            startActivity(intent1);
                        } else {
                            if (closeSelf) {
                                closeSelf = false;
                                Toast.makeText(getApplicationContext(), "操作成功",
                                        Toast.LENGTH_SHORT).show();
                                ApproveDetailActivity.this.finish();
                            }
                        }
                        break;
                    }
                    // On "false" the page's message is shown as is.
                    case "false":
                        Toast.makeText(getApplicationContext(), App.message,
                                Toast.LENGTH_SHORT).show();
                        break;
                    // For "file" the page sends one attachment. Its id, extension, original name,
                    // owner and formatted creation date become a one-item file list for
                    // DownloadFileActivity.
                    case "file":
                        LogUtils.e("解析文件信息");
                        try {
                            WebFileBean wfb = GsonUtil.jsonToBean(App.message,
                                    WebFileBean.class);
                            WebFileBean.FileInfo fileInfo = wfb.attachment;
                            // The download screen opens only when the reply code is "true" and the
                            // attachment has an id. Parse errors are reported through CrashReport.
                            if (wfb.code.equals("true") && fileInfo.id != null) {
                                FileListBean.FileInfo f = new FileListBean().new FileInfo();
                                List<FileListBean.FileInfo> flist = new ArrayList<>();
                                f.file_id = fileInfo.id;
                                f.file_ext = fileInfo.ext;
                                f.file_name = fileInfo.originalFileName;
                                f.file_owner = fileInfo.ownerName;
                                f.file_time = Utils
                                        .formateDate(fileInfo.createDate);
                                flist.add(f);
                                Intent fileIntent = new Intent(getApplicationContext(),
                                        DownloadFileActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("file", (Serializable) flist);
                                fileIntent.putExtras(bundle);
                                startActivity(fileIntent);
                            }
                        } catch (Exception e) {
                            LogUtils.e("文件信息解析错误:" + e.getMessage());
                            CrashReport.postCatchedException(e);
                        }
                        break;
                }
            }
        };
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    // 分发
    private void distribute() {
        webView.loadUrl("javascript:window.injectedObject.getcomment(document.getElementById('" + actId + "').value)");

        String url = App.APPHOST + "/m/activiti/distribute.json";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        params.addBodyParameter("taskId", id);
        params.addBodyParameter("key", processFlag);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // 跳转到分发界面
                        LogUtils.d("分发请求成功:" + responseInfo.result);
                        try {
                            distributeBean = GsonUtil.jsonToBean(
                                    responseInfo.result, DistributeBean.class);
                            Intent intent = new Intent(getApplicationContext(),
                                    ApproveActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("distribute", distributeBean);
                            intent.putExtras(bundle);
                            intent.putExtra("flag", "3");
                            intent.putExtra("comment", comment);
                            intent.putExtra("taskId", id);
                            intent.putExtra("executionId", distributeBean.executionId);
                            startActivity(intent);
                        } catch (Exception e) {
                            LogUtils.e(e.toString());
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        LogUtils.e("分发请求失败:" + msg);
                    }
                });
    }

    // 知会、加签或转授权
    private void addNode() {
        waitDialog.show();
        addNode = true;
        jsonObject = new JSONObject();
        getPass();
        try {
            jsonObject.put("userName", user);
            jsonObject.put("passWord", pass);
            // The notify type is included only after a zhihui broadcast has set it.
            if (!TextUtils.isEmpty(informType)) {
                jsonObject.put("flag", informType);
            }
            jsonObject.put("passWord", pass);
            LogUtils.e("user:" + user);
            switch (informFlag) {
                case "1":
                    webView.loadUrl("javascript:androidAddNotify(" + ApproveActivity.toJsString(jsonObject)
                            + ")");
                    break;
                case "2":
                    webView.loadUrl("javascript:androidAddNode(" + ApproveActivity.toJsString(jsonObject)
                            + ")");
                    break;
                case "3":
                    webView.loadUrl("javascript:androidDelegation(" + ApproveActivity.toJsString(jsonObject)
                            + ")");
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the recipient screen for the page reply. selectType "0" goes to
     * InformDepartmentActivity. For delegation any other selectType goes to DelegationActivity
     * with flag "1". For notify or add-sign only "1" goes to DelegationActivity, with flag "2" or
     * "3"; any other value opens nothing.
     */
    private void inform() {
        waitDialog.dismiss();
        if (informFlag.equals("3")) {
            // 转授权
            if (jsObjBean.selectType.equals("0")) {
                intent = new Intent(getApplicationContext(),
                        InformDepartmentActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("informFlag", informFlag);
                if (!TextUtils.isEmpty(informType)) {
                    intent.putExtra("informType", informType);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("jsObj", jsObjBean);

                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                intent = new Intent(getApplicationContext(),
                        DelegationActivity.class);
                intent.putExtra("flag", "1");
                if (!TextUtils.isEmpty(informType)) {
                    intent.putExtra("informType", informType);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("jsObj", jsObjBean);

                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else {
            if (jsObjBean.selectType.equals("0")) {
                intent = new Intent(getApplicationContext(),
                        InformDepartmentActivity.class);
                intent.putExtra("from", "detail");
                intent.putExtra("id", id);
                intent.putExtra("informFlag", informFlag);
                if (!TextUtils.isEmpty(informType)) {
                    intent.putExtra("informType", informType);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("jsObj", jsObjBean);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (jsObjBean.selectType.equals("1")) {
                intent = new Intent(getApplicationContext(),
                        DelegationActivity.class);
                if (informFlag.equals("1")) {
                    intent.putExtra("flag", "2");
                } else if (informFlag.equals("2")) {
                    intent.putExtra("flag", "3");
                } else if (informFlag.equals("3")) {
                    intent.putExtra("flag", "4");
                }
                if (!TextUtils.isEmpty(informType)) {
                    intent.putExtra("informType", informType);
                }
                intent.putExtra("informFlag", informFlag);
                intent.putExtra("from", "detail");
                Bundle bundle = new Bundle();
                bundle.putSerializable("jsObj", jsObjBean);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    // 不同意
    private void disAgree() {
        webView.loadUrl("javascript:window.injectedObject.getcomment(document.getElementById('" + actId + "').value)");
        String url = App.APPHOST + App.processPath
                + "/showStop.json";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        params.addBodyParameter("taskId", id);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // 跳转到审核
                        LogUtils.e("result:" + responseInfo.result);
                        try {
                            ShowStopBean bean = GsonUtil.jsonToBean(
                                    responseInfo.result, ShowStopBean.class);
                            Intent intent = new Intent(getApplicationContext(),
                                    ApproveActivity.class);
                            intent.putExtra("flag", "2");
                            intent.putExtra("taskId", id);
                            intent.putExtra("actionName", bean.actionName);
                            intent.putExtra("comment", comment);
                            intent.putExtra("btnText", App.btnText);
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {

                    }
                });

    }

    // 显示已办的知会
    private void getProcessedInformData() {
        String url = App.APPHOST + "/baseFlow"
                + "/addNotifyBatch.json";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        params.addBodyParameter("instId", id);

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.e("已处理知会请求成功:" + responseInfo.result);
                        try {
                            JSObjBean jsb = GsonUtil.jsonToBean(responseInfo.result,
                                    JSObjBean.class);
                            LogUtils.e("selectType:" + jsb.selectType);
                            if (!TextUtils.isEmpty(jsb.selectType)) {
                                switch (jsb.selectType) {
                                    case "0":
                                        Intent intent = new Intent(
                                                getApplicationContext(),
                                                InformDepartmentActivity.class);
                                        intent.putExtra("from", "detail");
                                        intent.putExtra("id", jsb.instId);
                                        intent.putExtra("informFlag", "5");
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("jsObj", jsb);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        break;
                                    case "1":
                                        intent = new Intent(
                                                getApplicationContext(),
                                                DelegationActivity.class);
                                        intent.putExtra("id", jsb.instId);
                                        intent.putExtra("flag", "4");
                                        intent.putExtra("from", "detail");
                                        bundle = new Bundle();
                                        bundle.putSerializable("jsObj", jsb);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.e("error:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {

                        LogUtils.e("error:" + msg);
                    }
                });
    }

    //弹出选择接收人的popupWindow
    private void showInformPop() {
        InformPop pop = new InformPop(ApproveDetailActivity.this, this);
        informPopupWindow = pop.getPop();
        informPopupWindow.showAtLocation(rl_review_detail, Gravity.CENTER, 0, 0);
        setBackGroiundAlpha(0.8F);
    }

    //点击已阅/退回后的跳转界面
    private void informedSubmit() {
        App.commentStr = "";
        Intent intent = new Intent(this, ApproveActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("flag", "informed_submit");
        intent.putExtra("btnText", App.btnText);
        intent.putExtra("actionName", actionName);
        startActivity(intent);
    }

    /**
     * True only for a non-empty key containing "DirectorateDecision". For example,
     * "xDirectorateDecisionY" gives true, while null or "" gives false.
     */
    private boolean isDsh(String processFlag) {
        return !TextUtils.isEmpty(processFlag) && processFlag.contains("DirectorateDecision");
    }


    //===================================类===================================
    class JsObject {
        // 通信测试
        @JavascriptInterface
        public void test(String s) {
            if (!TextUtils.isEmpty(s)) {
                Toast.makeText(ApproveDetailActivity.this, s, Toast.LENGTH_LONG)
                        .show();
            }
        }

        // 表单验证
        @JavascriptInterface
        public void validateForm(String from, String to) {
            LogUtils.e(from + "---" + to);
            Toast.makeText(getApplicationContext(), from + "--" + to, Toast.LENGTH_SHORT)
                    .show();
        }

        // 获取web方法传递的参数
        @JavascriptInterface
        public void androidReceiveData(String errorCode, String message) {
            LogUtils.e("androidReceiveData:" + errorCode + "--" + message);
            App.errorCode = errorCode;
            App.message = message;
            if (onPause) {
                LocalBroadcastUtil.send(new Intent("doAct"));
            } else {
                LocalBroadcastUtil.send(new Intent("msg"));
            }
        }

        @JavascriptInterface
        public void getcomment(String comment) {
            ApproveDetailActivity.this.comment = comment;
            LogUtils.e("comment:" + ApproveDetailActivity.this.comment);
        }

        /**
         * The second argument is JSON mapped onto GetUserComment. On a parse error the previous
         * object is kept.
         */
        @JavascriptInterface
        public void androidGetUserComment(String from, String to) {
            LogUtils.e("usercomment；" + to);
            try {
                getUserComment = GsonUtil.jsonToBean(to, GetUserComment.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void getactId(String actId) {
            ApproveDetailActivity.this.actId = actId;
        }
    }

    /**
     * Gson fills these fields by name from the page JSON. getWebValue treats meeting "0" as no
     * choice made, and showApprove forwards meeting for "agree" and "read".
     */
    private class GetUserComment {
        //1需要选择是否上会
        public String isNeedMeetingTip;
        public String meeting;
        public String comment;
    }
}
