/*
 * Settings screen that remembers server addresses both in a SqlUtil table and in the "hostip"
 * preference. Each time the screen comes to the foreground, the field is refilled from the
 * preference, or, if that is empty, from the last table entry. The icon opens HostListActivity to
 * choose from the list. checkHost validates the entered address, records it in both stores and
 * closes the screen. App.APPHOST is not changed here.
 */
package com.quanotix.china.zhongjin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.quanotix.china.zhongjin.util.SqlUtil;
import com.quanotix.china.zhongjin.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录设置界面
 *
 */
public class LoginSettingActivity_tmp2  extends Activity {
	/**
	 * Injected by ViewUtils.inject in onCreate.
	 */
	@ViewInject(R.id.et_server_login_setting)
	private EditText et_server_login_setting;
	@ViewInject(R.id.rl_login_setting)
	private  RelativeLayout rl_login_setting;
	@ViewInject(R.id.btn_server_login_setting)
	private Button btn_server_login_setting;
	@ViewInject(R.id.iv_server_login_setting)
	private ImageView iv_server_login_setting;
	/**
	 * Created in onCreate, which always runs before onResume and any click, so later uses see it
	 * non-null.
	 */
	private SqlUtil sqlUtil;
	private String hostip;
	/**
	 * Starts as an empty list and is replaced by the table result only when the preference is
	 * empty.
	 */
	private  List<String> hostList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_login_setting);
		ViewUtils.inject(this);
		App.getInstance().addActivity(this);// 将该Activity,添加到Activity的管理集合中
		sqlUtil = new SqlUtil(getApplicationContext());
	}
	@Override
	protected void onResume() {
		// Reading in onResume rather than onCreate refreshes the field after returning from
		// HostListActivity.
		super.onResume();
		//1.获取sharedPreference里来的缓存的ip地址
		hostip = SharedPreferencesUtil.getStringData(getApplicationContext(), "hostip", null);
		if (!TextUtils.isEmpty(hostip)) {//2.如果ip地址不为空,直接显示到edittext中
			et_server_login_setting.setText(hostip);
		}else {//3.如果ip地址缓存清空了,重新配置ip地址,取出表中的ip地址
				hostList = sqlUtil.getHostList();
			// Takes the last element of the returned list; with both the preference and the table
			// empty, the field keeps whatever text it had.
			if(hostList.size()>0){
				et_server_login_setting.setText(hostList.get(hostList.size()-1));
			}
		}
	}
	
	
	@OnClick({ R.id.btn_server_login_setting, R.id.iv_server_login_setting, R.id.rl_login_setting })
	private void onClick(View  v) {
		switch (v.getId()) {
			case R.id.btn_server_login_setting:
				checkHost();// 判断地址是否存在
				break;
			case R.id.iv_server_login_setting:
				Intent intent = new Intent(getApplicationContext(), HostListActivity.class);// 被点击之后,会弹出一个列表
				startActivity(intent);
				break;
			case R.id.rl_login_setting:
				Utils.hideSoftInput(et_server_login_setting, getApplicationContext());// 隐藏软件盘
				break;
			default:
				break;
		}
	}

	/**
	 * 检查地址是否存在  1.地址为空的时候,弹框提示 2.地址不存在,插入地址表,设置给sharedPreference 3.地址存在
	 */
	private void checkHost() {
		// A trimmed, non-empty address is saved as "hostip", and inserted into the table if it is
		// not there yet. The screen closes in every case.
		String host = et_server_login_setting.getText().toString().trim();
		if (TextUtils.isEmpty(host)) {
			Toast.makeText(getApplicationContext(), "请输入连接地址", Toast.LENGTH_SHORT).show();
		} else {
			// The existence check keeps the table from gaining a duplicate entry when an address
			// is saved again; the preference is overwritten either way.
			if (!sqlUtil.isHostExist(host)) {
				sqlUtil.insertHost(host);
			}
			SharedPreferencesUtil.saveStringData(getApplicationContext(), "hostip", host);
		}
		finish();
	}

}
