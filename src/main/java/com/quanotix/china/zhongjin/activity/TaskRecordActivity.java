/*
 * Loads and lists the 加签 records for one task or item. onCreate reads the id and a flag from the
 * intent and calls getData, which picks the endpoint and parameter name by flag and posts with the
 * shared cookie store. processData parses the reply into TaskListBean and either fills the list
 * through TaskRecordAdapter or hides the list and shows the no-data text.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.TaskRecordAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.TaskListBean;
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
 * 加签记录页面
 */
public class TaskRecordActivity extends BaseActivity {
    @ViewInject(R.id.lv_task_list)
    private ListView lv_task_list;
    @ViewInject(R.id.tv_task_list_nodata)
    private TextView tv_task_list_nodata;
    private TaskListBean bean;
    private String id;
    /**
     * Rows handed to the adapter, each a String array; addAll appends to it, and it is filled once
     * per onCreate.
     */
    private List<String[]> list = new ArrayList<String[]>();
    private TaskRecordAdapter adapter;
    @ViewInject(R.id.nav_back)
    private ImageView nav_back;
    @ViewInject(R.id.nav_title)
    private TextView nav_title;
    /**
     * Selects the source: "0" sends the id as taskId to getTaskList, "1" sends it as id to
     * getYclApprovedAgreeAndRecord. It must be non-null, since getData calls equals on it.
     */
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_task_record);
        ViewUtils.inject(this);
        // Registers this activity with the App instance.
        App.getInstance().addActivity(this);
        id = getIntent().getStringExtra("id");
        flag = getIntent().getStringExtra("flag");
        nav_title.setText("加签记录");
        getData();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    /**
     * 获取加签记录数据
     */
    private void getData() {
        // Only flags "0" and "1" set a URL; any other value leaves url null and the params empty.
        String url = null;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        if (flag.equals("0")) {
            url = App.APPHOST + "/m/activiti/getTaskList.json";
            params.addBodyParameter("taskId", id);
        } else if (flag.equals("1")) {
            url = App.APPHOST + "/m/activiti/getYclApprovedAgreeAndRecord.json";
            params.addBodyParameter("id", id);
        }
        LogUtils.e("url:" + url + "--id:" + id);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d("加签记录数据请求成功:" + responseInfo.result);
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Failure is logged and the no-data text replaces the list.
                LogUtils.e("加签记录数据请求失败:" + s);
                lv_task_list.setVisibility(View.GONE);
                tv_task_list_nodata.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 解析数据
     *
     * @param result 服务器返回的数据
     */
    private void processData(String result) {
        LogUtils.d("解析加签记录数据");
        try {
            // A null result would throw here, before any check on its contents.
            bean = GsonUtil.jsonToBean(result, TaskListBean.class);
        } catch (Exception e) {
            // An unparsable reply containing "exception" sends the user to LoginActivity. Any
            // other parse failure is logged and shows the no-data text.
            if (result.contains("exception")) {
                LogUtils.e("服务器端异常------------------------");
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                LogUtils.e("加签记录数据解析失败:" + e);
                lv_task_list.setVisibility(View.GONE);
                tv_task_list_nodata.setVisibility(View.VISIBLE);
            }
            return;
        }
        // An empty taskList shows the no-data text in place of the list; otherwise every record is
        // appended and a new adapter is attached.
        if (bean.taskList.size() > 0) {
            list.addAll(bean.taskList);
            // The adapter gets the application context rather than this activity.
            adapter = new TaskRecordAdapter(getApplicationContext(), list);
            lv_task_list.setAdapter(adapter);
        } else {
            lv_task_list.setVisibility(View.GONE);
            tv_task_list_nodata.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back simply finishes, returning to whatever screen opened this one.
     */
    @OnClick({R.id.nav_back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_back:
                finish();
                break;
        }
    }
}
