/*
 * Fetches the approval history of one task and lists it with ApproveRecordAdapter. onCreate reads
 * the "id" and "flag" extras and calls getData, which posts to one of two endpoints. processData
 * parses the reply into ApproveRecordBean and adds each comment entry's next user and approval
 * date, looked up in the bean's variable map. A request failure, an empty comment list or a parse
 * error hides the list and shows the no-data view.
 */
package com.quanotix.china.zhongjin.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.ApproveRecordAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.ApproveRecordBean;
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
import java.util.Map;

public class ApproveRecordActivity extends BaseActivity {
    @ViewInject(R.id.iv_nav_back)
    private ImageView nav_back;
    @ViewInject(R.id.tv_nav_title)
    private TextView nav_title;
    @ViewInject(R.id.lv_approve_record) private ListView listView;
    @ViewInject(R.id.tv_approve_record_nodata) private TextView tv_approve_record_nodata;
    private ApproveRecordBean bean;
    private ApproveRecordAdapter adapter;
    private String flag;
    private String id;
    private List<ApproveRecordBean.Data> list=new ArrayList<>();
    /**
     * tempTime holds the date key currently being tried, and switches to the fallback form when
     * the first lookup finds nothing.
     */
    private String tempTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_approve_record);
        ViewUtils.inject(this);
        App.getInstance().addActivity(this);
        id=getIntent().getStringExtra("id");
        flag=getIntent().getStringExtra("flag");
        nav_title.setText("审批记录");
        getData();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    /**
     * flag "0" posts the id as taskId to one endpoint and flag "1" posts it as id to the other;
     * for any other flag url stays null.
     */
    private void getData() {
        String url=null;
        HttpUtils httpUtils=new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params=new RequestParams();
        if(flag.equals("0")){
            url= App.APPHOST+"/m/activiti/getApprovedAgreeAndRecord.json";
            params.addBodyParameter("taskId",id);
        }else if(flag.equals("1")){
            url= App.APPHOST+"/m/activiti/getYclApprovedAgreeAndRecord.json";
            params.addBodyParameter("id",id);
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d("审批记录请求成功:"+responseInfo.result);
                processData(responseInfo.result);
            }
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("审批记录请求失败:"+s);
                listView.setVisibility(View.GONE);
                tv_approve_record_nodata.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Scans every entry of bean.variable for an exact key match and returns the value only when it
     * is non-empty, so a missing key and an empty value both yield null; bean must already be
     * parsed.
     */
    private String getTime(String time){
        for(Map.Entry<String,String> m:bean.variable.entrySet()){
            if(m.getKey().equals(time)){
                if(!TextUtils.isEmpty(m.getValue())){
                    return m.getValue();
                }
            }
        }
        return null;
    }

    private void processData(String result) {
        try {
            bean = GsonUtil.jsonToBean(result, ApproveRecordBean.class);
            // A null or empty commentList counts as no data.
            if(bean.commentList!=null&&bean.commentList.size()>0){
                for(ApproveRecordBean.Data data:bean.commentList){
                    // Keys are tried in two forms: first "<id>_nextUser", then
                    // "<taskKey>_<taskId>_nextUser" when the first is empty. For id 42, taskKey
                    // approve and taskId 7, that is 42_nextUser, then approve_7_nextUser.
                    if(TextUtils.isEmpty(bean.variable.get(data.id+"_nextUser"))){
                        data.nextUser=bean.variable.get(data.taskKey+"_"+data.taskId+"_nextUser");
                    }else{
                        data.nextUser=bean.variable.get(data.id+"_nextUser");
                    }
                    // Dates follow the same two-key pattern with the _appDate suffix. A hit in
                    // either form sets flag to "1" and endTime to that value, while a miss leaves
                    // both as parsed.
                    tempTime=data.id+"_appDate";
                    if(TextUtils.isEmpty(getTime(tempTime))){
                        tempTime=data.taskKey+"_"+data.taskId+"_appDate";
                        if(!TextUtils.isEmpty(getTime(tempTime))) {
                            data.flag="1";
                            data.endTime=getTime(tempTime);
                        }
                    }else{
                        data.flag="1";
                        data.endTime=getTime(data.id+"_appDate");
                    }
                }
                // Entries are appended to list, which is not cleared first, and a new adapter is
                // built on the application context each time.
                list.addAll(bean.commentList);
                adapter=new ApproveRecordAdapter(getApplicationContext(),list);
                listView.setAdapter(adapter);
            }else{
                listView.setVisibility(View.GONE);
                tv_approve_record_nodata.setVisibility(View.VISIBLE);
            }
        }catch (Exception ex){
            // A parse failure is logged and the no-data view is shown in place of the list.
            LogUtils.e("审批数据解析异常:"+ex.toString());
            listView.setVisibility(View.GONE);
            tv_approve_record_nodata.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.iv_nav_back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nav_back:
                finish();
                break;
        }
    }
}
