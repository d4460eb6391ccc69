/*
 * Lets the user choose or type the server base URL. The saved host list is reloaded into a swipe
 * list on every `onResume`: tapping a row copies it into the edit field and makes it the only
 * entry in `App.list`, and swiping a row deletes it and reloads the list. Saving requires a
 * non-empty URL, adds it to the host table if it is new, and writes it to the "hostip" preference
 * and `App.APPHOST`. `LoginActivity` uses `App.APPHOST` for its next requests and reads "hostip"
 * in `onCreate`.
 */
package com.quanotix.china.zhongjin.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.HostListAdapter;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.quanotix.china.zhongjin.util.SqlUtil;
import com.quanotix.china.zhongjin.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elvodex.swipemenulistview.SwipeMenu;
import com.elvodex.swipemenulistview.SwipeMenuCreator;
import com.elvodex.swipemenulistview.SwipeMenuItem;
import com.elvodex.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录页设置
 */
public class LoginSettingActivity extends Activity {
    @ViewInject(R.id.et_server_login_setting)
    private EditText et_server_login_setting;

    @ViewInject(R.id.iv_server_login_setting)
    private ImageView iv_server_login_setting;

    @ViewInject(R.id.btn_server_login_setting)
    private Button btn_server_login_setting;

    @ViewInject(R.id.rl_login_setting)
    private RelativeLayout rl_login_setting;

    @ViewInject(R.id.slv_login_setting)
    private SwipeMenuListView slv_login_setting;

    @ViewInject(R.id.tv_login_setting_host)
    private TextView tv_login_setting_host;

    /**
     * Replaced on each `setListView` with `SqlUtil`'s list; the adapter and the row positions in
     * both listeners refer to this same list.
     */
    private List<String> hostList = new ArrayList<>();

    private SqlUtil sqlUtil;

    private HostListAdapter adapter;

    private String hostip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_setting);
        ViewUtils.inject(this);
        App.getInstance().addActivity(this);
        sqlUtil = new SqlUtil(getApplicationContext());
    }

    /**
     * The edit field shows the saved host if it is in the table; otherwise it shows the first
     * table entry, which also becomes the only entry in `App.list`. For example, a saved "A" with
     * the table ["B","C"] shows "B". If the table is empty, a non-empty saved host is inserted,
     * but `hostList` is still the empty result read earlier, so the list stays hidden until the
     * next refresh.
     */
    private void setListView() {
        hostip = SharedPreferencesUtil.getStringData(getApplicationContext(), "hostip", "");
        hostList = sqlUtil.getHostList();
        if (hostList.size() > 0) {
            if(hostList.contains(hostip)){
                et_server_login_setting.setText(hostip);
            }else{
                et_server_login_setting.setText(hostList.get(0));
                App.list.clear();
                App.list.add(hostList.get(0));
            }
        } else {
            et_server_login_setting.setText(hostip);
            if (!TextUtils.isEmpty(hostip)) {
                sqlUtil.insertHost(hostip);
            }
        }
        // When the saved host is in the table, it becomes the only selected entry in `App.list`.
        if (hostList.size() > 0) {
            if(!TextUtils.isEmpty(hostip) && hostList.contains(hostip)){
                App.list.clear();
                App.list.add(hostip);
            }
            adapter = new HostListAdapter(getApplicationContext(), hostList);
            slv_login_setting.setAdapter(adapter);
            slv_login_setting.setVisibility(View.VISIBLE);
            tv_login_setting_host.setVisibility(View.VISIBLE);
        } else {
            slv_login_setting.setVisibility(View.GONE);
            tv_login_setting_host.setVisibility(View.GONE);
        }

        // The listeners are attached again on every refresh; they read the current `hostList`
        // field when they run.
        slv_login_setting.setMenuCreator(creator);
        slv_login_setting.setOnItemClickListener(onItemClickListener);
        slv_login_setting.setOnMenuItemClickListener(onMenuItemClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every return, so a host picked in HostListActivity shows here and is what
        // the save button keeps.
        setListView();
        App.selectMode = true;
    }

    @OnClick({R.id.iv_server_login_setting, R.id.btn_server_login_setting, R.id.rl_login_setting})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_server_login_setting:
                Intent intent = new Intent(getApplicationContext(), HostListActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_server_login_setting:
                checkHost();
                break;
            case R.id.rl_login_setting:
                Utils.hideSoftInput(et_server_login_setting, getApplicationContext());
                break;
            default:
                break;
        }
    }

    SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            LogUtils.e("p:" + position + "--i:" + index);
            // The position indexes `hostList`, which is the list the adapter shows, so the swiped
            // row is the one deleted; the reload then rebuilds the adapter.
            sqlUtil.deleteHost(hostList.get(position));
            setListView();
        }
    };

    /**
     * 列表项点击：选中该地址
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // `App.list` holds exactly one host, the one just tapped.
            App.list.clear();
            App.list.add(hostList.get(position));
            et_server_login_setting.setText(hostList.get(position));
            // Redraws the rows so the list reflects the new `App.list` selection.
            adapter.notifyDataSetChanged();
        }
    };
    SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                    0x25)));
            // The delete button is 90 dp wide, converted to pixels for the current screen.
            deleteItem.setWidth(dp2px(90));
            deleteItem.setIcon(R.mipmap.ic_delete);
            menu.addMenuItem(deleteItem);
        }
    };

    public int dp2px(float dipValue) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values. For
        // example, at density 2.0, 90 dp gives 180.5, which becomes 180.
        return (int) (dipValue * scale + 0.5f);
    }

    private void checkHost() {
        String url = et_server_login_setting.getText().toString().trim();
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(getApplicationContext(), "请输入连接地址", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The existence check keeps the host table free of duplicate rows.
            if (!sqlUtil.isHostExist(url)) {
                sqlUtil.insertHost(url);
            }
        }
        SharedPreferencesUtil.saveStringData(getApplicationContext(), "hostip", url);
        // The value is set directly as well as saved, so the next login request uses the new host
        // without `LoginActivity` being recreated.
        App.APPHOST = url;
        finish();
    }
}
