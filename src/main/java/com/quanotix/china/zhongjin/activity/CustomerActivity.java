/*
 * Shows a paged, searchable list of companies of one kind, lets the user pick one, and returns the
 * picked row's name and id to the caller. onCreate chooses the query endpoint from the "id" extra
 * and starts the first load. Pull gestures, typing in the search box and list taps all lead back
 * into getData, whose response processData parses into the shared list that the adapter displays.
 * The page counter, the pull-down flag, the search text and a request sequence number are shared
 * between these callbacks, and the chosen row index lives in App.position so the confirm button
 * can read it.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.CompanyAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.CompanyBean;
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

/**
 * Description:公司列表选择界面
 */
public class CustomerActivity extends BaseActivity {
    @ViewInject(R.id.nav_back)
    private ImageView nav_back;// 返回键
    @ViewInject(R.id.nav_title)
    private TextView nav_title;//  标题
    @ViewInject(R.id.plv_customer)
    private PullToRefreshListView plv_customer;
    @ViewInject(R.id.et_customer_search)
    private EditText et_customer_search; // 查询输入
    @ViewInject(R.id.btn_customer_cancel)
    private Button btn_customer_cancel;  // 取消
    @ViewInject(R.id.btn_customer_ok)
    private Button btn_customer_ok; // 确定
    @ViewInject(R.id.rl_customer_nodata)
    private RelativeLayout rl_customer_nodata;// 无数据提示界面
    @ViewInject(R.id.tv_customer_nodata)
    private TextView tv_customer_nodata; // 无数据提示信息

    /**
     * Created on the first successful parse and then reused. It holds the same list object, so
     * later changes to list only need notifyDataSetChanged.
     */
    private CompanyAdapter adapter;
    private CompanyBean companyBean; // 公司列表
    /**
     * 1-based page number sent as "current", used only while the search text is empty.
     */
    private int current = 1; // 当前页数
    private WaitDialog waitDialog; // 等待提示框
    /**
     * Set to true by pull-down and to false by pull-up and not reset anywhere else, so its last
     * value also governs loads started by typing.
     */
    private boolean isDown; // 是否属于下拉刷新
    private List<CompanyBean.Rows> list = new ArrayList<>(); // 数据源
    private String url; // 请求地址
    private String id; // 客户类型
    private String searchText; // 搜索内容
    /**
     * Incremented once per request and again in onDestroy. Each callback compares its captured
     * value with this field to discard any reply that is no longer the newest.
     */
    private int requestSeq; // 请求序号，只处理最新一次请求的结果

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_customer);
        ViewUtils.inject(this);
        App.getInstance().addActivity(this);
        nav_title.setText("选择公司");
        id = getIntent().getStringExtra("id"); // 客户类型，决定请求地址
        waitDialog = new WaitDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        LogUtils.e("客户类型:" + id);
        // url has to be chosen here, before getData below sends the request to it.
        switch (id) {
            case "0":   // 客户
                url = App.APPHOST + "/customer/queryCustomer";
                break;
            case "1":   // 供应商
                url = App.APPHOST + "/supplier/querySupplier";
                break;
            case "2":   // 代理
                url = App.APPHOST + "/agency/queryAgency";
                break;
            case "3":   // PO客户
                url = App.APPHOST + "/poCustomer/queryPoCustomer";
                break;
        }
        getData();  // 获取列表数据
        /** **************************************************************************************************************************/
        /** ********************************事件************************************************************************************/
        /** **************************************************************************************************************************/
        plv_customer.setMode(PullToRefreshBase.Mode.BOTH);
        plv_customer.setOnRefreshListener(onRefreshListener2);
        plv_customer.setOnItemClickListener(onItemClickListener);
        et_customer_search.addTextChangedListener(textWatcher);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    // 获取公司列表数据
    private void getData() {
        waitDialog.show();
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        // Without search text the request pages 20 rows at a time and both pulls stay on. With
        // search text only "name" is sent, so no paging parameters go out and pulling is disabled.
        if (TextUtils.isEmpty(searchText)) {
            plv_customer.setMode(PullToRefreshBase.Mode.BOTH);
            params.addBodyParameter("current", "" + current);
            params.addBodyParameter("rowCount", "20");
        } else {
            plv_customer.setMode(PullToRefreshBase.Mode.DISABLED);
            params.addBodyParameter("name", searchText);
        }
        // Example: load seq 1 is in flight, the user types a letter and seq 2 is sent. When the
        // reply for 1 arrives, 1 != 2, so it is ignored and only the reply for 2 fills the list.
        final int seq = ++requestSeq;
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d("公司列表请求成功:" + responseInfo.result);
                // Stale replies return before processData, so they neither touch the list nor
                // dismiss the dialog, which the newer request still owns.
                if (seq != requestSeq) return;
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("公司列表请求失败:" + s);
                if (seq != requestSeq) return;
                waitDialog.dismiss();
                plv_customer.onRefreshComplete();
                // Undoes the page step of a failed pull-up so that the next pull-up asks for the
                // same page again; for example, page 3 pulled to 4 goes back to 3. Pull-down and
                // page 1 are left unchanged.
                if (!isDown && current > 1) current--;
            }
        });
    }

    // 解析数据
    private void processData(String result) {
        waitDialog.dismiss();
        // A pull-down replaces the list instead of appending to it, and the selection is cleared
        // because its index would point into the old data.
        if (isDown) {
            list.clear();
            App.position = -1;
        }
        plv_customer.onRefreshComplete();
        // On a parse failure the method returns before the adapter is touched. Only a body
        // containing the server-error text sends the user to LoginActivity and closes this screen.
        try {
            companyBean = GsonUtil.jsonToBean(result, CompanyBean.class);
        } catch (Exception e) { // 服务器端异常，返回登录界面
            if (result.contains("服务器端异常")) {
                LogUtils.e("服务器端异常------------------------");
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            }
            return;
        }
        // Rows are appended, so pull-up pages accumulate. An empty page with existing rows leaves
        // both the list and the no-data panel as they were; the panel appears only when nothing
        // has been loaded, with text that depends on whether a search is active.
        if (companyBean.rows.size() > 0) { // 如果不为空，则将数据集添加到数据源
            rl_customer_nodata.setVisibility(View.GONE);
            list.addAll(companyBean.rows);
        } else if (list.isEmpty()) { // 为空，显示无数据界面
            rl_customer_nodata.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(searchText)){ // 输入框是空
                tv_customer_nodata.setText("没有内容");
            }else{
                tv_customer_nodata.setText("搜索内容为空，请更换搜索条件重试!");
            }
        }
        if (adapter == null) {
            adapter = new CompanyAdapter(getApplicationContext(), list);
            plv_customer.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bumping the counter makes any reply still in flight fail the seq check, so its callback
        // does nothing after the screen is gone. App.position is reset because it is shared beyond
        // this activity.
        requestSeq++;
        waitDialog.dismiss();
        App.position = -1;
    }

    @OnClick({R.id.nav_back, R.id.btn_customer_cancel, R.id.btn_customer_ok})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_back:
                this.finish();
                break;
            case R.id.btn_customer_ok:// 点击确定按钮
                // -1 marks no selection. Otherwise the stored index is used directly on list, and
                // the caller receives result code 1 with the row's name and id extras.
                if (App.position == -1){ // 未选择
                    Toast.makeText(getApplicationContext(), "请选择一项", Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("name",list.get(App.position).name);
                    intent.putExtra("id", list.get(App.position).id);
                    setResult(1, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * 搜索框监听
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Every edit, including each typed character, restarts from page 1 with an empty list
            // and no selection and sends a new request; older replies still in flight are
            // discarded through requestSeq.
            list.clear();
            searchText = editable.toString().trim();
            App.position = -1;
            current = 1;
            getData();
        }
    };

    /**
     * 设置点击事件
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 打印所选公司名称（列表有头部，位置需减一）
            LogUtils.e(list.get(position - 1).name);

            // Tapping the selected row again clears the selection, and tapping another row moves
            // it there; the adapter is then notified so the list redraws.
            if (App.position == position - 1) {
                App.position = -1;
            } else {
                App.position = position - 1;
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * PullToRefreshListView设置刷新事件
     */
    PullToRefreshBase.OnRefreshListener2 onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) { // 下拉刷新
            // Reloads page 1; processData will clear the list because isDown is true.
            isDown = true;
            current = 1;
            getData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) { // 上拉加载
            isDown = false;
            // Advances the page before requesting; onFailure steps it back if that request fails.
            current++;
            getData();
        }
    };
}
