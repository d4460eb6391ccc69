/*
 * Shows the pre-approval steps of one approval item. onCreate reads an item id and a flag from the
 * launching Intent, then getData posts them to one of two server endpoints using the app's shared
 * cookie store. processData parses the JSON reply into a bean and fills the list through
 * PreApproveAdapter. A failed request, a parse exception or an empty step list each hide the
 * content panel and show the no-data text instead. The id and flag fields must be set before
 * getData runs, because it reads both.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.PreApproveAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.PreApproveProcessBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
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

/**
 * 前置审批流程
 */
public class PreApproveProcessActivity extends BaseActivity {

    @ViewInject(R.id.nav_back)
    private ImageView nav_back;
    @ViewInject(R.id.nav_title)
    private TextView nav_title;

    @ViewInject(R.id.rl_pre_approve_process_content)
    private RelativeLayout rl_pre_approve_process_content;
    @ViewInject(R.id.tv_pre_approve_process_nodata)
    private TextView tv_pre_approve_process_nodata;
    @ViewInject(R.id.lv_pre_approve)
    private ListView listView;

    /**
     * Item key from the Intent extra "id"; depending on flag it is sent as the "taskId" or the
     * "id" body parameter.
     */
    private String id;
    private List<PreApproveProcessBean.ApproveProcess> list = new ArrayList<PreApproveProcessBean.ApproveProcess>();
    /**
     * Only the exact value "0" selects the task endpoint; any other value selects the second
     * endpoint.
     */
    private String flag;
    /**
     * Assigned only in processData, and only when parsing succeeds.
     */
    private PreApproveProcessBean bean;

    @ViewInject(R.id.tv_pre_approve_step_owner)
    private TextView tv_pre_approve_step_owner;
    @ViewInject(R.id.tv_pre_approve_step_status)
    private TextView tv_pre_approve_step_status;
    @ViewInject(R.id.tv_pre_approve_step_time)
    private TextView tv_pre_approve_step_time;
    @ViewInject(R.id.tv_pre_approve_step_approver)
    private TextView tv_pre_approve_step_approver;
    @ViewInject(R.id.tv_pre_approve_step_approvestep)
    private TextView tv_pre_approve_step_approvestep;
    @ViewInject(R.id.tv_pre_approve_proceeding)
    private TextView tv_pre_approve_proceeding;

    private String otherInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pre_approve_process);
        // Injection must follow setContentView so the annotated fields are looked up in the
        // inflated layout; otherwise they stay null and the setText below throws.
        ViewUtils.inject(this);
        App.getInstance().addActivity(this);
        nav_title.setText("前置审批流程");
        id = getIntent().getStringExtra("id");
        flag = getIntent().getStringExtra("flag");
        // The request is started last so that id and flag have already been read from the Intent.
        getData();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    private void getData() {
        HttpUtils httpUtils = new HttpUtils();
        // Sharing App.cookieStore makes the request carry the same session cookies as the app's
        // other requests.
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        String url;
        // For example, flag "0" posts taskId to getApprovedAgreeAndRecord, while flag "1" posts id
        // to getYclApprovedAgreeAndRecord.
        if (flag.equals("0")) {
            url = App.APPHOST + "/m/activiti/getApprovedAgreeAndRecord.json";
            params.addBodyParameter("taskId", id);
        } else {
            url = App.APPHOST + "/m/activiti/getYclApprovedAgreeAndRecord.json";
            params.addBodyParameter("id", id);
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d("请求前置审批流程数据成功:" + responseInfo.result);
                // The raw reply string goes straight to processData, which decides between the
                // list view and the no-data view.
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network or HTTP error gets the same no-data view as an empty result, and no
                // retry is made.
                LogUtils.e("请求前置审批流程数据失败:" + s);
                rl_pre_approve_process_content.setVisibility(View.GONE);
                tv_pre_approve_process_nodata.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Has three outcomes: a parse error, which may also redirect to login; an empty or null step
     * list; or a filled list.
     */
    private void processData(String result) {
        LogUtils.d("解析前置审批流程");
        try {
            bean = GsonUtil.jsonToBean(result, PreApproveProcessBean.class);
        } catch (Exception e) {
            // If the reply cannot be parsed and contains the server-exception marker text, the
            // user is sent to LoginActivity and this screen closes. The no-data view is still set
            // below in every parse failure.
            if (result.contains("服务器端异常")) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            }
            rl_pre_approve_process_content.setVisibility(View.GONE);
            tv_pre_approve_process_nodata.setVisibility(View.VISIBLE);
            return;
        }
        // A null list and an empty list are both treated as having no data.
        if (bean.preProcessList != null && bean.preProcessList.size() > 0) {
            rl_pre_approve_process_content.setVisibility(View.VISIBLE);
            // The adapter receives the bean's list directly; the list field declared above is
            // never filled.
            PreApproveAdapter adapter = new PreApproveAdapter(this, bean.preProcessList);
            // Passing null removes the divider lines between rows.
            listView.setDivider(null);
            listView.setAdapter(adapter);
        } else {
            rl_pre_approve_process_content.setVisibility(View.GONE);
            tv_pre_approve_process_nodata.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.nav_back)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_back:
                finish();
                break;
        }
    }
}
