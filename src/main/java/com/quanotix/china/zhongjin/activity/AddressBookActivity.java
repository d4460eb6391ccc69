/*
 * Loads a contact directory over HTTP and shows it in an EaseContactList, either as the full list
 * or as a filtered one. initView inflates the layout and builds the wait dialog. initData
 * registers a local broadcast receiver and fires the first request. Later requests come from
 * "address_book_search" broadcasts, which set searchType and searchText before calling getData
 * again. Each response is parsed in processData, turned into EaseUser objects, sorted by initial
 * letter and handed to the list, with the wait dialog shown for the whole round trip; the receiver
 * is unregistered in onDestroy.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.AddressBookBean;
import com.quanotix.china.zhongjin.ease.EaseContactList;
import com.quanotix.china.zhongjin.ease.EaseUser;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.view.WaitDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 类的功能描述:通讯录
 */
public class AddressBookActivity extends BaseActivity {

    @ViewInject(R.id.iv_nav_back)
    private ImageView back;
    @ViewInject(R.id.tv_nav_title)
    private TextView title;
    @ViewInject(R.id.tv_address_book_nodata)
    private TextView nodata;
    @ViewInject(R.id.address_book)
    private EaseContactList address_book;

    private String url;
    private EaseUser user;
    private List<EaseUser> users=new ArrayList<>();
    private ListView listView;
    private AddressBookBean bean;

    /**
     * searchType 0 filters by person name and 1 by organization name; while searchText is empty
     * neither applies and the full list is fetched.
     */
    private int searchType=0;
    private String searchText="";

    private WaitDialog waitDialog;
    private HttpHandler httpHandler;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The views, listView and waitDialog created here are used by initData and getData, so this
     * must run before initData.
     */
    @Override
    public void initView() {
         setContentView(R.layout.activity_address_book);
        ViewUtils.inject(this);
        listView=address_book.getListView();
        title.setText("通讯录");
        waitDialog=new WaitDialog(this,android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public void initData() {
        initReceiver();
        getData();
    }

    /**
     * The previous request, if any, is cancelled and its dialog dismissed before a new one is
     * shown and sent; httpHandler then holds the new request for the next call.
     */
    private void getData() {
        if(httpHandler!=null){
            httpHandler.cancel();
            waitDialog.dismiss();
        }
        waitDialog.show();
        HttpUtils httpUtils=new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params=new RequestParams();
        // Empty text selects the full-list endpoint with no parameters; otherwise both name and
        // organName are sent, one holding the text and the other blank. With any other searchType
        // and non-empty text, url keeps its previous value and no parameters are added.
        if(TextUtils.isEmpty(searchText)){
            url= App.APPHOST+"/user/getMobileUserList.json";
        }else{
            if(searchType==0){
                url= App.APPHOST+"/user/getAddressUserList.json";
                params.addBodyParameter("name",searchText);
                params.addBodyParameter("organName","");
            }else if(searchType==1){
                url= App.APPHOST+"/user/getAddressUserList.json";
                params.addBodyParameter("name","");
                params.addBodyParameter("organName",searchText);
            }
        }
        httpHandler=httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("查询通讯录请求成功:"+ responseInfo.result);
                processData(responseInfo.result);
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("查询通讯录请求失败:" + msg);
                waitDialog.dismiss();
            }
        });
    }

    /**
     * A parse failure closes the activity after a toast, while a parsed response whose errorCode
     * is not "0" only swaps the list for the no-data view.
     */
    private void processData(String result) {
        try {
            bean=GsonUtil.jsonToBean(result,AddressBookBean.class);
        } catch (Exception ex) {
            LogUtils.e("ex:" + ex.toString());
            waitDialog.dismiss();
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // users is cleared before each fill, so the results of one search never mix with those of
        // the previous one.
        users.clear();
        if(bean.errorCode.equals("0")){
            listView.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
            for(int i=0;i<bean.userlist.size();i++){
                user=new EaseUser(bean.userlist.get(i).name);
                user.id=bean.userlist.get(i).id;
                user.gender=bean.userlist.get(i).gender;
                user.email=bean.userlist.get(i).email;
                user.mobile=bean.userlist.get(i).mobile;
                user.telephone=bean.userlist.get(i).telephone;
                user.organizationName=bean.userlist.get(i).organizationName;
                users.add(user);
            }
            // Sorts by initial letter with "#" placed after every other letter, then by nickname
            // within one letter; for initials Z, #, A the order becomes A, Z, #.
            Collections.sort(users, new Comparator<EaseUser>() {
                @Override
                public int compare(EaseUser lhs, EaseUser rhs) {
                if (lhs.getInitialLetter().equals(rhs.getInitialLetter())) {
                    return lhs.getNick().compareTo(rhs.getNick());
                } else {
                    if ("#".equals(lhs.getInitialLetter())) {
                        return 1;
                    } else if ("#".equals(rhs.getInitialLetter())) {
                        return -1;
                    }
                    return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
                }
                 }
            });
            address_book.init(users,this);
        }else{
            listView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
        }
        waitDialog.dismiss();
    }

    /**
     * The receiver reads "type" with -1 as the default, and "text"; a broadcast without "text"
     * sets searchText to null, which TextUtils.isEmpty treats as empty, so the full list is
     * fetched.
     */
    private void initReceiver() {
        LocalBroadcastManager localBroadcastManager=LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("address_book_search");
        receiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.e("onReceive -- address_book_search");
                if(intent!=null){
                    searchType=intent.getIntExtra("type",-1);
                    searchText=intent.getStringExtra("text");
                    getData();
                }
            }
        };
        localBroadcastManager.registerReceiver(receiver,intentFilter);
    }

    /**
     * Unregistering here pairs with the registration in initReceiver, so the receiver stops
     * triggering getData once the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(receiver!=null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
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
