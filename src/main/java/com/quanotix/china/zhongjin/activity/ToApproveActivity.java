/*
 * Lists approval processes in one of three views chosen by the "flag" extra ("0" pending, "1"
 * processed, "2" notify), loading them 20 rows a page from the server and filling a
 * pull-to-refresh list through ToApproveAdapter. getData posts the page request and processData
 * merges each reply into the shared list, replacing it on refresh and appending on pull-up. A
 * select mode, kept in the static App.selectMode and App.list, lets the user tick rows. Those ids
 * then go to batch validation and a broadcast-driven jump to ApproveActivity for flag "0", or to
 * the notify request for flags "1" and "2". Search criteria from ApproveSearchActivity come back
 * through onActivityResult and filter every later load.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.ToApproveAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.CodeBean;
import com.quanotix.china.zhongjin.bean.JSObjBean;
import com.quanotix.china.zhongjin.bean.ToApproveBean;
import com.quanotix.china.zhongjin.util.GetHandler;
import com.quanotix.china.zhongjin.util.GsonUtil;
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

import java.util.ArrayList;
import java.util.List;

public class ToApproveActivity extends BaseActivity {

    /**
     * Views below are bound by ViewUtils.inject in onCreate, so they are null before that call.
     */
    @ViewInject(R.id.pl_review_list)
    private PullToRefreshListView listView;
    @ViewInject(R.id.nav_select_all)
    private ImageView mav_select_all;
    @ViewInject(R.id.btn_review_agree)
    private Button btn_review_agree;
    @ViewInject(R.id.nav_back)
    private ImageView nav_back;
    @ViewInject(R.id.nav_title)
    private TextView nav_title;
    @ViewInject(R.id.nav_iv_right)
    private ImageView nav_iv_right;
    @ViewInject(R.id.rl_toapprove_nodata)
    private RelativeLayout rl_toapprove_nodata;

    private BroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private ToApproveAdapter adapter;
    /**
     * View selector read from the launching intent; onCreate calls equals on it, so the intent
     * must carry this extra.
     */
    private String flag;
    private WaitDialog waitDialog;
    private ToApproveBean toApproveBean;
    /**
     * One-based page number sent as "current"; reset to 1 on resume, pull-down and search, raised
     * by pull-up.
     */
    private int current = 1;
    /**
     * True only for the reply to a pull-up request, so processData appends instead of replacing.
     */
    private boolean isUp = false;
    private String proceeding;
    private String ownerName;
    private String entityName;
    /**
     * Once a search result arrives this stays true, so every later page request, including after
     * onResume, carries the search fields.
     */
    private boolean isSearch;
    private String status;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_toapprove);
        ViewUtils.inject(this);
        App.getInstance().addActivity(this);
        mav_select_all.setVisibility(View.GONE);
        // Shown at the start of each load or validation and dismissed in the callbacks.
        waitDialog = new WaitDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        // Each new screen starts out of select mode, whatever an earlier screen left in the static
        // flag.
        App.selectMode = false;
        flag = getIntent().getStringExtra("flag");

        if (flag.equals("0")) {
            nav_title.setText("待审");
        } else if (flag.equals("1")) {
            nav_title.setText("已处理");
        } else if (flag.equals("2")) {
            nav_title.setText("知会");
        }
        listView.setOnItemClickListener(onItemClickListener);
        // BOTH turns on pull-down and pull-up, which map to the two methods of onRefreshListener2.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(onRefreshListener2);
        nav_iv_right.setVisibility(View.VISIBLE);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen reloads from page 1. When a list already exists, the selection
        // is dropped so ticks cannot point at rows that may have changed.
        current = 1;
        if (adapter != null) {
            App.selectMode = false;
            App.list.clear();
            instIdList.clear();
            adapter.notifyDataSetChanged();
        }
        getData();
    }

    //请求数据
    private void getData() {
        waitDialog.show();
        // The agree button is only visible while App.selectMode is true, and each load hides it
        // again when App.selectMode is false.
        if (!App.selectMode) {
            btn_review_agree.setVisibility(View.GONE);
        }
        String url = "";
        HttpUtils httpUtils = new HttpUtils();
        // Sharing App.cookieStore sends the logged-in session with the request.
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        // An unmatched flag leaves url empty, so only the three known views produce a real
        // endpoint.
        switch (flag) {
            case "0":
                url = App.APPHOST + App.processPath + "/queryPendingAudit";
                params.addBodyParameter("mobileFlag", "m");
                break;
            case "1":
                url = App.APPHOST + App.processPath + "/queryParticipate";
                break;
            case "2":
                url = App.APPHOST + "/activiti/queryDo";
                break;
        }
        LogUtils.e("待审/已处理url:" + url);
        // Page size is fixed at 20, which processData relies on only through the server's total.
        params.addBodyParameter("current", current + "");
        params.addBodyParameter("rowCount", "20");
        // The status filter applies only to the processed view, matching onActivityResult, which
        // reads "status" only for flag "1".
        if (!TextUtils.isEmpty(status) && flag.equals("1")) {
            params.addBodyParameter("status", status);
        }
        if (isSearch) {
            params.addBodyParameter("proceeding", proceeding);
            params.addBodyParameter("ownerName", ownerName);
            params.addBodyParameter("entityName", entityName);
        }


        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d("待审批数据请求成功:" + responseInfo.result);
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("待审批数据请求失败:" + s);
                waitDialog.dismiss();
                Toast.makeText(ToApproveActivity.this, "登录状态异常", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(ToApproveActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }


    /**
     * Called on the network callback with the raw body. It stops both the wait dialog and the pull
     * animation before parsing, so they end even when parsing fails.
     */
    private void processData(String result) {

        try {
            waitDialog.dismiss();
            listView.onRefreshComplete();

            // A pull-down or fresh load clears the rows first; a pull-up keeps them so the new
            // page is appended.
            if (!isUp) {
                list.clear();
            }
            //在上拉刷新过后 数据重复的处理 即重新下拉刷新数据不能重复叠加
            isUp = false;

            // The bean carries total (all matching rows on the server) and rows (this page).
            toApproveBean = GsonUtil.jsonToBean(result, ToApproveBean.class);
        } catch (Exception e) {
            // An unparseable body that carries the server-error text sends the user back to login.
            // Any other parse failure leaves the list as cleared above, and the adapter is told.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (result.contains("服务器端异常")) {
                LogUtils.e("服务器端异常------------------------");
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            }
            return;
        }

        // Nothing is held and the server reports none, so the empty-state layout is shown and the
        // select-all icon hidden.
        if (list.size() == 0 && toApproveBean.total == 0) {
            list.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            mav_select_all.setVisibility(View.GONE);
            rl_toapprove_nodata.setVisibility(View.VISIBLE);
        } else if (list.size() < toApproveBean.total) {
            list.addAll(toApproveBean.rows);
            if (list.size() > 0) {
                rl_toapprove_nodata.setVisibility(View.GONE);
                // The adapter is built once around this same list object, so later loads only
                // mutate the list and notify it.
                if (adapter == null) {
                    adapter = new ToApproveAdapter(getApplicationContext(), list, flag);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Registers the receiver before starting GetHandler so the "get_handler_complete" broadcast
     * cannot arrive unheard. Any earlier receiver is removed first, so repeated approvals keep
     * only one.
     */
    private void getHander() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter("get_handler_complete");
        if (broadcastReceiver != null) {
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.e("收到广播，开始跳转");
                App.commentStr = "同意";
                waitDialog.dismiss();
                Intent intent1 = new Intent(getApplicationContext(), ApproveActivity.class);
                intent1.putExtra("flag", "0");
                startActivity(intent1);
            }
        };
        localBroadcastManager.registerReceiver(broadcastReceiver, filter);
        // GetHandler gets the comma-joined ids that validate built just before this call.
        GetHandler getHandler = new GetHandler(getApplicationContext(), ids);
        getHandler.get();
    }


    PullToRefreshBase.OnRefreshListener2 onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            isUp = false;
            current = 1;
            getData();
            App.list.clear();
            instIdList.clear();
            btn_review_agree.setBackgroundColor(getResources().getColor(R.color.colorAgree1));
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // Raises the page before requesting it and marks the reply for appending.
            isUp = true;
            current++;
            getData();
        }
    };

    //验证所选流程能否批量审批，通过后调用 getHander()
    private void validate() {
        waitDialog.show();
        final String url = App.APPHOST + App.processPath + "/batchApproveValid";
        ids = "";
        // Joins the selected ids with a trailing comma, so ids "a" and "b" become "a,b,".
        for (String str : App.list) {
            ids = ids + str + ",";
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", ids);
        params.addBodyParameter("mobileFlag", "m");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d("验证请求成功:" + responseInfo.result);
                CodeBean codeBean = GsonUtil.jsonToBean(responseInfo.result, CodeBean.class);
                // Code "0" and "1" reject the batch with a message. Code "3" passes and starts
                // getHander, which keeps the wait dialog up until its broadcast. Any other code is
                // not handled here.
                if (codeBean.code.equals("0")) {
                    waitDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "只能批量审核同个待审事项的流程", Toast.LENGTH_SHORT).show();
                } else if (codeBean.code.equals("1")) {
                    waitDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "所选择的流程当前审批环节不一样", Toast.LENGTH_SHORT).show();
                } else if (codeBean.code.equals("3")) {
                    getHander();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("验证请求失败:" + s);
                Toast.makeText(getApplicationContext(), "错误", Toast.LENGTH_SHORT).show();
                waitDialog.dismiss();
            }
        });
    }

    /**
     * Sends the selected ids, comma-joined like validate, as "instId". It adds flag "do" only in
     * the notify view, then routes by the reply's selectType.
     */
    private void getInformData() {
        String url = App.APPHOST + "/baseFlow/addNotifyBatch.json";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();

        String str = "";
        for (String listStr : App.list) {
            str = str + listStr + ",";
        }

        params.addBodyParameter("instId", str);
        if (flag.equals("2")) {
            params.addBodyParameter("flag", "do");
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("已处理知会请求成功:" + responseInfo.result);
                try {
                    JSObjBean jsObjBean = GsonUtil.jsonToBean(responseInfo.result, JSObjBean.class);
                    LogUtils.e("selectType:" + jsObjBean.selectType);
                    // selectType "0" opens the department picker and "1" the delegation screen.
                    // Other or empty values, and parse errors, only get logged.
                    if (!TextUtils.isEmpty(jsObjBean.selectType)) {
                        switch (jsObjBean.selectType) {
                            case "0":
                                goToDepartment(jsObjBean);
                                break;
                            case "1":
                                goToDelegation(jsObjBean);
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.e("error:" + ex.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("error:" + msg);
            }
        });
    }


    private void goToDepartment(JSObjBean bean) {
        Intent intent = new Intent(getApplicationContext(), InformDepartmentActivity.class);
        intent.putExtra("from", "detail");
        intent.putExtra("id", bean.instId);
        String ifg = "";
        // Maps the view to the informFlag extra: processed gives "5" and notify gives "6". Flag
        // "0" never reaches here because getInformData is called only for flags "1" and "2".
        if (flag.equals("1")) {
            ifg = "5";
        } else if (flag.equals("2")) {
            ifg = "6";
        }
        intent.putExtra("informFlag", ifg);

        Bundle bundle = new Bundle();
        bundle.putSerializable("jsObj", bean);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    private void goToDelegation(JSObjBean bean) {
        Intent intent = new Intent(getApplicationContext(), DelegationActivity.class);
        intent.putExtra("from", "detail");
        String ifg = "";
        // Delegation uses its own codes: processed gives "4" and notify gives "7".
        if (flag.equals("1")) {
            ifg = "4";
        } else if (flag.equals("2")) {
            ifg = "7";
        }
        String isds = "";
        // instIdList, not App.list, supplies the instance ids, comma-joined with a trailing comma.
        for (String str : instIdList) {
            isds = isds + str + ",";
        }
        intent.putExtra("id", bean.instId);
        intent.putExtra("instId", isds);
        intent.putExtra("flag", ifg);
        Bundle bundle = new Bundle();
        bundle.putSerializable("jsObj", bean);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Comma-joined selected ids, rebuilt by each validate call and read by getHander.
     */
    private String ids = "";
    /**
     * Instance ids of the ticked rows, kept in step with App.list by the item click handler.
     */
    private List<String> instIdList = new ArrayList<>();

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtils.e("selectMode:" + App.selectMode);
            if (App.selectMode) {
                // Rows are read at position - 1 because the list passes one more than the row's
                // index in list.
                String sid = list.get(position - 1).id;
                String isd = list.get(position - 1).instId;
                // While App.selectMode is true, a tap toggles the row in App.list by id and in
                // instIdList by instId, so both lists gain or lose the row together.
                if (App.list.contains(sid)) {
                    App.list.remove(sid);
                } else {
                    App.list.add(sid);
                }

                if (instIdList.contains(isd)) {
                    instIdList.remove(isd);
                } else {
                    instIdList.add(isd);
                }

                // The agree button takes its active colour while at least one row is ticked.
                if (App.list.size() > 0) {
                    btn_review_agree.setBackgroundColor(getResources().getColor(R.color.colorAgree));
                } else {
                    btn_review_agree.setBackgroundColor(getResources().getColor(R.color.colorAgree1));
                }
                adapter.notifyDataSetChanged();
            } else {
                LogUtils.e("进入详情");
                // Outside select mode a tap opens the detail screen with the row's id, title,
                // action, end time and status.
                Intent intent = new Intent(getApplicationContext(), ApproveDetailActivity.class);
                intent.putExtra("id", list.get(position - 1).id);
                System.out.println("++++++++++++++++++ 列表  id== " + list.get(position - 1).id);
                intent.putExtra("title", list.get(position - 1).proceeding);
                intent.putExtra("flag", flag);  //下一个页面加载不同的标题（待审，已审）
                intent.putExtra("actionName", list.get(position - 1).actionName);
                intent.putExtra("endTime", list.get(position - 1).endTime);
                intent.putExtra("status", list.get(position - 1).status);
                startActivity(intent);
            }
        }
    };


    /**
     * Rows shown by the adapter; the adapter holds this same instance, so it must be changed in
     * place and never reassigned.
     */
    private List<ToApproveBean.Data> list = new ArrayList<>();


    @OnClick({R.id.nav_iv_right, R.id.nav_back, R.id.btn_review_agree, R.id.nav_select_all})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_back:
                this.finish();
                break;

            // Needs at least one ticked row. The pending view validates the batch, while the
            // processed and notify views send the notify request.
            case R.id.btn_review_agree:     //待审：同意 已处理：知会按钮
                if (App.list.size() > 0) {
                    if (flag.equals("0")) {
                        validate();
                    } else if (flag.equals("1") || flag.equals("2")) {
                        getInformData();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请选择要处理的项目", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.nav_select_all:
                // Entering or leaving select mode drops any earlier ticks and resets the button
                // colour.
                App.list.clear();
                btn_review_agree.setBackgroundColor(getResources().getColor(R.color.colorAgree1));

                // The button label is the agree text for pending and the notify text for the other
                // two views.
                String str = "同意";
                if (flag.equals("0")) {
                    str = "同意";
                } else if (flag.equals("1") || flag.equals("2")) {
                    str = "知会";
                }
                btn_review_agree.setText(str);

                // Toggles select mode and shows the agree button only while it is on.
                if (App.selectMode) {
                    App.selectMode = false;
                    btn_review_agree.setVisibility(View.GONE);
                } else {
                    App.selectMode = true;
                    btn_review_agree.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.nav_iv_right:
                Intent intent = new Intent(getApplicationContext(), ApproveSearchActivity.class);
                intent.putExtra("flag", flag);
                // Request code 1. onActivityResult acts on result code 1 and ignores the request
                // code.
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("requestCode:" + requestCode + "--resultCode:" + resultCode);
        // Result code 1 with data carries the search fields, which are stored and trigger a reload
        // from page 1.
        switch (resultCode) {
            case 1:
                if (data != null) {
                    // The title text from "str1" is stored as proceeding and is sent with every
                    // later page request.
                    proceeding = data.getStringExtra("str1");
                    // The extras "str3" and "str4" fill ownerName and entityName, so the search
                    // screen must use these keys.
                    ownerName = data.getStringExtra("str3");
                    entityName = data.getStringExtra("str4");
                    if (flag.equals("1")) {
                        status = data.getStringExtra("status");
                    }

                    LogUtils.e("proceeding:" + proceeding + "--ownerName:" + ownerName + "--entityName:" + entityName);
                    isSearch = true;
                    current = 1;
                    getData();
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // App.selectMode and App.list are static and outlive this screen, so they are reset here.
        App.selectMode = false;
        App.list.clear();

        // The receiver exists only if getHander ran, hence the null checks.
        if (localBroadcastManager != null && broadcastReceiver != null)
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
