/*
 * Lists saved server hosts that SqlUtil reads from the database. Outside select mode, tapping a
 * host saves it as "hostip", sets App.APPHOST and closes the screen. The right nav icon toggles
 * the static App.selectMode, and in that mode taps collect hosts in App.list. The delete button
 * removes every collected host from the database, clears the saved "hostip" if it was among them,
 * leaves select mode and reloads the list.
 */
package com.quanotix.china.zhongjin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.HostListAdapter;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.quanotix.china.zhongjin.util.SqlUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器列表
 */

public class HostListActivity extends Activity{

    @ViewInject(R.id.iv_back)
    private ImageView nav_back;
    @ViewInject(R.id.tv_title)
    private TextView nav_title;
    @ViewInject(R.id.nav_iv_right)
    private ImageView nav_iv_right;
    @ViewInject(R.id.lv_hostlist)
    private ListView lv_hostlist;
    @ViewInject(R.id.btn_hostlist_del)
    private Button btn_hostlist_del;
    @ViewInject(R.id.nodata_hostlist)
    private RelativeLayout nodata_hostlist;

    private HostListAdapter adapter;

    private SqlUtil sqlUtil;
    /**
     * The tapped position indexes this list, which is also the list the adapter shows.
     */
    private List<String> hostList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hostlist);
        ViewUtils.inject(this);
        sqlUtil=new SqlUtil(getApplicationContext());
        nav_title.setText("服务器列表");
        nav_iv_right.setBackgroundResource(R.mipmap.select_all);
        nav_iv_right.setVisibility(View.VISIBLE);
        setListView();
        // App.selectMode is reset on every open, so taps start by picking a host rather than
        // toggling entries in App.list.
        App.selectMode=false;
    }

    private void setListView() {
        // The hosts are read again from the database on every call, including after a delete.
        hostList=sqlUtil.getHostList();
        LogUtils.e("hostlist:"+hostList.size());
        // The adapter is created only for a non-empty list. The empty branch also hides the select
        // icon, so the icon's click handler never runs while adapter is null.
        if (hostList.size()>0){
            adapter=new HostListAdapter(getApplicationContext(),hostList);
            lv_hostlist.setAdapter(adapter);
        }else {
            lv_hostlist.setVisibility(View.GONE);
            nodata_hostlist.setVisibility(View.VISIBLE);
            nav_iv_right.setVisibility(View.GONE);
        }
        lv_hostlist.setOnItemClickListener(onItemClickListener);
    }


    AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // While App.selectMode is true, a tap adds the host to App.list or removes it. The
            // delete button colour shows whether App.list is non-empty.
            if (App.selectMode) {
                if (App.list.contains(hostList.get(i))) {
                    App.list.remove(hostList.get(i));
                } else {
                    App.list.add(hostList.get(i));
                }
                if (App.list.size()>0){
                    btn_hostlist_del.setBackgroundColor(getResources().getColor(R.color.colorAgree));
                }else {
                    btn_hostlist_del.setBackgroundColor(getResources().getColor(R.color.colorAgree1));
                }
                adapter.notifyDataSetChanged();
            }else {
                // The host is saved to preferences so the choice persists, and App.APPHOST is set
                // for the requests that build their URLs from it.
                SharedPreferencesUtil.saveStringData(getApplicationContext(),"hostip",hostList.get(i));
                App.APPHOST = hostList.get(i);
                finish();
            }
        }
    };


    @OnClick({R.id.iv_back,R.id.nav_iv_right,R.id.btn_hostlist_del})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.nav_iv_right:
                // App.list is cleared on every toggle, so a selection never carries into the next
                // select session.
                App.selectMode=!App.selectMode;
                if (App.selectMode){
                    btn_hostlist_del.setVisibility(View.VISIBLE);
                    // A new session starts with the colorAgree1 background, the colour used while
                    // App.list is empty.
                    btn_hostlist_del.setBackgroundColor(getResources().getColor(R.color.colorAgree1));
                }else {
                    btn_hostlist_del.setVisibility(View.GONE);
                }
                App.list.clear();
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_hostlist_del:
                // The saved host is read before deleting so it can be compared with the deleted
                // entries.
                String url=SharedPreferencesUtil.getStringData(getApplicationContext(),"hostip",null);
                for (String s:App.list){
                    sqlUtil.deleteHost(s);
                }
                // For example, if hosts A and B are selected and A is saved as hostip, both rows
                // are deleted and hostip is removed. App.APPHOST is not changed here.
                if (!TextUtils.isEmpty(url)&&App.list.contains(url)){
                    SharedPreferencesUtil.removeStringData(getApplicationContext(),"hostip");
                }
                App.selectMode=false;
                btn_hostlist_del.setVisibility(View.GONE);
                App.list.clear();
                // The list is rebuilt from the database, which now lacks the deleted hosts.
                setListView();
                break;
        }
    }
}
