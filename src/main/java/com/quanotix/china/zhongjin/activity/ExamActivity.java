/*
 * Lists the user's exam papers and opens one when tapped. onCreate injects the views, reads the
 * stored userId and wires pull-to-refresh. getData runs on every onResume and on each pull,
 * posting userId, app version and device type to the paper-list endpoint. processData fills the
 * list that backs ExamAdapter, and the WaitDialog that getData shows is dismissed on both the
 * success and failure paths. getPaperData fetches one paper's details and forwards them to
 * ExamPaperActivity.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.ExamAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.ExamBean;
import com.quanotix.china.zhongjin.bean.PaperBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.quanotix.china.zhongjin.util.Utils;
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

public class ExamActivity extends BaseActivity{

    @ViewInject(R.id.plv_exam)
    private PullToRefreshListView listView;
    @ViewInject(R.id.nav_back)
    private ImageView ivBack;

    @ViewInject(R.id.nav_title)
    private TextView tvTitle;

    /**
     * When true, processData clears the list and resets this flag to false before handling the
     * response.
     */
    private boolean refresh = false;

    /**
     * Backing list shared with ExamAdapter; processData changes it in place so the adapter can be
     * notified rather than rebuilt.
     */
    private List<ExamBean.Item> list = new ArrayList<>();

    /**
     * Read from SharedPreferences in onCreate, defaulting to an empty string, and sent as the
     * userId body parameter of each request.
     */
    private String userId;

    private WaitDialog waitDialog;

    private ExamAdapter adapter;

    /**
     * Opens StartExamActivity with the tapped item as the serializable "data" extra; with the
     * refresh header at position 0, tapping position 1 opens list.get(0).
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtils.e("click position: " + position);
            // 列表带有下拉刷新头部，位置需减一
            ExamBean.Item item = (ExamBean.Item) list.get(position-1);

            Bundle bundle = new Bundle();
            Intent intent = new Intent(ExamActivity.this, StartExamActivity.class);
            bundle.putSerializable("data", item);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exam);

        // Must follow setContentView so the @ViewInject fields and the @OnClick handler bind to
        // views in activity_exam; before it, tvTitle and listView are null.
        ViewUtils.inject(this);

        tvTitle.setText("我的考试");

        userId = SharedPreferencesUtil.getStringData(this, "userId", "");

        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                LogUtils.e("onrefresh");
                getData();
            }
        });

        // Created here, before onResume first calls getData, which shows this dialog.
        waitDialog = new WaitDialog(this, android.R.style.Theme_Translucent_NoTitleBar);

    }



    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }


    /**
     * Shows the wait dialog and posts userId, the item's id as paperId, app version and device
     * type. On success the response is parsed into a PaperBean and passed, with the item's
     * testName, id and testTime, to ExamPaperActivity. The dialog is dismissed before parsing, so
     * a parse error leaves it closed and only prints the stack trace.
     */
    private void getPaperData(ExamBean.Item item){
        waitDialog.show();
        String url = App.APPHOST+"/examination/getTestPaperInfo";
        HttpUtils httpUtils = new HttpUtils();
        // Shares cookies with the app's other requests that use App.cookieStore.
        httpUtils.configCookieStore(App.cookieStore);

        RequestParams params = new RequestParams();
        params.addBodyParameter("userId",userId);
        params.addBodyParameter("paperId",item.id);
        params.addBodyParameter("versionNo", Utils.getVersion(this));
        params.addBodyParameter("deviceType","ANDROID");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    waitDialog.dismiss();
                    PaperBean bean = GsonUtil.jsonToBean(responseInfo.result, PaperBean.class);
                    Intent intent = new Intent(ExamActivity.this,ExamPaperActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data",bean);
                    intent.putExtras(bundle);
                    intent.putExtra("title",item.testName);
                    intent.putExtra("paperId",item.id);
                    intent.putExtra("testTime", item.testTime);
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                waitDialog.dismiss();
                Toast.makeText(ExamActivity.this,"请求失败",Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void getData(){
        waitDialog.show();
        String url = App.APPHOST+"/examination/getTestPaperList";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);

        RequestParams params = new RequestParams();
        params.addBodyParameter("userId",userId);
        params.addBodyParameter("versionNo", Utils.getVersion(this));
        params.addBodyParameter("deviceType","ANDROID");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("试卷列表请求成功:"+responseInfo.result);
                // processData dismisses the wait dialog and ends the refresh animation on this
                // path.
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("试卷列表请求失败");
                waitDialog.dismiss();
                listView.onRefreshComplete();
                Toast.makeText(ExamActivity.this,"请求失败",Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list whenever the user comes back to this
        // screen.
        getData();
    }

    private void processData(String result) {
        try{
            if(refresh){
                refresh = false;
                list.clear();
            }
            // Done before parsing, so the dialog closes and the refresh ends even when the
            // response cannot be parsed.
            waitDialog.dismiss();
            listView.onRefreshComplete();
            // If parsing throws, the list keeps its previous items, the adapter (if any) is
            // notified, and a failure toast is shown.
            ExamBean bean = GsonUtil.jsonToBean(result, ExamBean.class);
            list.clear();
            // If the response has no list, addAll throws, and the catch leaves the list empty and
            // notifies the adapter.
            list.addAll(bean.list);

            // Created on the first successful response; later responses reuse it because list is
            // the same object it holds.
            if(adapter==null){
                adapter = new ExamAdapter(this, list);
                listView.setAdapter(adapter);
            }else{
                adapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
            Toast.makeText(ExamActivity.this,"请求失败",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bound by ViewUtils.inject; only the back arrow is registered, and it closes this screen.
     */
    @OnClick({
            R.id.nav_back
    })
    private void onClick(View v){
        switch (v.getId()){
            case R.id.nav_back:
                this.finish();
                break;
            default:
                break;
        }
    }



}
