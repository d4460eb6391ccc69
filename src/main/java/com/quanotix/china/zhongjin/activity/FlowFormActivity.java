/*
 * Shows the list of flow form categories that the server offers. getData posts mobileFlag=m to
 * APPHOST plus /flowdsoa/OAaddApp.json and sends the cookies from App.cookieStore. processData
 * then parses the reply into a FlowFormBean, drops the first category titled 用车流程 and lists the
 * rest. Tapping a row looks up that row's key in bean.procMap and opens FlowFormDetailActivity
 * with the matching item list, bean.flowMap and the row title. bean and list are set only in
 * processData, so rows, and therefore clicks, exist only after a successful parse.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.FlowFormAdatper;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.FlowFormBean;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 流程表单界面
 */

public class FlowFormActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView title;
    @ViewInject(R.id.iv_back)
    private ImageView back;
    @ViewInject(R.id.lv_flow_form)
    private ListView listView;

    /**
     * Each row is a String[]: index 0 is the key looked up in bean.procMap, and index 1 is the
     * title that is shown and passed on.
     */
    private List<String[]> list=new ArrayList<>();

    private List<FlowFormBean.ProcMapObject> mapList=new ArrayList<>();
    private FlowFormAdatper adatper;
    private WaitDialog waitDialog;



    @Override
    public void initView() {
        // ViewUtils.inject must follow setContentView so the @ViewInject fields find their views
        // in this layout.
        setContentView(R.layout.activity_flow_form);
        ViewUtils.inject(this);
        title.setText("流程审批表");
        // The dialog is created here because getData, started from initData, shows it straight
        // away.
        waitDialog=new WaitDialog(this,android.R.style.Theme_Translucent_NoTitleBar);
        listView.setOnItemClickListener(onItemClickListener);
    }
    @Override
    public void initData() {
        getData();
    }

    private void getData() {
        waitDialog.show();
        String url= App.APPHOST+"/flowdsoa/OAaddApp.json";
        HttpUtils utils=new HttpUtils();
        utils.configCookieStore(App.cookieStore);
        RequestParams params=new RequestParams();
        params.addBodyParameter("mobileFlag","m");
        utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("流程表单请求成功:"+responseInfo.result);
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("流程表单请求失败:"+msg);
                waitDialog.dismiss();
            }
        });

    }
    private FlowFormBean bean;
    private void processData(String result) {
        try {
            // The dialog is dismissed before parsing, so a parse exception caught below still
            // leaves it closed.
            waitDialog.dismiss();
            bean = GsonUtil.jsonToBean(result, FlowFormBean.class);
                Map<String,String> flowMap=bean.flowMap;
            // Only the first row whose title equals 用车流程 is removed, and the break stops the loop
            // before the shifted indices are read.
            for (int i = 0; i <bean.classifyList.size() ; i++) {
                if (bean.classifyList.get(i)[1].equals("用车流程")){
                    bean.classifyList.remove(i);
                    break;
                }
            }
                // list is the same object as bean.classifyList, so a tapped position indexes the
                // same row the adapter shows.
                list=bean.classifyList;
            adatper = new FlowFormAdatper(this, list,bean.procMap);
            listView.setAdapter(adatper);
        }catch (Exception ex){
            // Malformed JSON or a missing classifyList ends up here; the error is only logged and
            // the screen stays empty.
            LogUtils.e("error:"+ex.getMessage());
        }
    }

    AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The entries are scanned one by one, and the first key equal to the row's index 0 is
            // used. If no key matches, the tap does nothing.
            Set<Map.Entry<String, List<FlowFormBean.ProcMapObject>>> set=bean.procMap.entrySet();
            for (Map.Entry<String,List<FlowFormBean.ProcMapObject>> m:set){
                if (!m.getKey().equals(list.get(i)[0])){
                    continue;
                }
                Intent intent=new Intent(FlowFormActivity.this,FlowFormDetailActivity.class);
                Bundle bundle=new Bundle();
                // Both casts succeed only if the runtime list and map objects that Gson built
                // implement Serializable.
                bundle.putSerializable("data", (Serializable) m.getValue());
                bundle.putSerializable("flowmap",(Serializable) bean.flowMap);
                intent.putExtras(bundle);
                // The row title becomes the header text of the detail screen.
                intent.putExtra("title",list.get(i)[1]);
                startActivity(intent);
                break;
            }
        }
    };

    @OnClick({R.id.iv_back})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.iv_back:
                // The back icon closes this screen and returns to the previous one.
                finish();
                break;
        }
    }

}
