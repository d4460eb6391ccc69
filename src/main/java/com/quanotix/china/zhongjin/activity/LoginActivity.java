/*
 * Runs the login screen: onCreate fills the form from the saved `user_info` row when "remember
 * password" is on, and picks the server host from preferences or `Config.URL`. A valid button
 * press starts two requests in order: a GET to the image servlet that captures a session cookie
 * into `App.cookieStore`, then, from that request's success callback, a POST of the credentials
 * with that cookie. `processData` parses the reply and does one of three things: shows an update
 * popup; stores the user profile in preferences and the local database and then opens
 * `MainActivity`; or shows the server's message. The `user` and `pass` fields are set on the click
 * and read again by the callbacks, because both requests complete asynchronously.
 */
package com.quanotix.china.zhongjin.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.bean.LoginBean;
import com.quanotix.china.zhongjin.util.ChannelManager;
import com.quanotix.china.zhongjin.util.Config;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.quanotix.china.zhongjin.util.SqlUtil;
import com.quanotix.china.zhongjin.util.Utils;
import com.quanotix.china.zhongjin.view.UpdatePop;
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
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 登录页
 */
public class LoginActivity extends Activity {
	@ViewInject(R.id.btn_login)
	private Button btn_login;

	@ViewInject(R.id.et_login_user)
	private EditText et_login_user;

	@ViewInject(R.id.et_login_pass)
	private EditText et_login_pass;

	@ViewInject(R.id.iv_login_remeber_pass)
	private ImageView iv_login_remeber_pass;

	@ViewInject(R.id.iv_login_setting)
	private ImageView iv_login_setting;

	@ViewInject(R.id.ll_login)
	private LinearLayout ll_login;

	@ViewInject(R.id.iv_login_show_setting)
	private ImageView ivShowSetting;

	private Intent intent;

	private WaitDialog waitDialog;

	CookieStore cookieStore;

	private SqlUtil sqlUtil;

	private LoginBean loginBean;

	private String state;// 记住密码标志

	private boolean remember_pass = false;// 是否记住密码

	private String user; // 当前用户名

	private String pass; // 当前密码

	private List<String> pList = new ArrayList<String>(); // 本地支持的权限

	/**
	 * Set to true only by the login button just before `getCookie`; the cookie callback goes on to
	 * `checkLogin` only while it is true, and then resets it.
	 */
	private boolean fromBtn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		App.getInstance().addActivity(this);
		waitDialog = new WaitDialog(this, android.R.style.Theme_Translucent_NoTitleBar);

		SharedPreferencesUtil.saveStringData(getApplicationContext(), "inLoginPage", "1");

		// The value is "1" or "0", as written by the remember toggle in `onClick`; null or "0"
		// leaves the form empty.
		state = SharedPreferencesUtil.getStringData(getApplicationContext(), "rememberpass", null);
		// Must run before any login reply is parsed, because `processData` keeps only the server
		// permissions that are in `pList`.
		initPermission();
		sqlUtil = new SqlUtil(this);
		if (TextUtils.isEmpty(state) || state.equals("0")) {// 未保存密码
			remember_pass = false;
			iv_login_remeber_pass.setBackgroundResource(R.mipmap.login_unchecked);
		} else {// 保存密码
			App.initDB();
			// Sorting by id descending with limit 1 takes the newest row, which is the row
			// `processData` inserted or updated on the last successful login.
			Cursor cursor = App.writableDatabase.rawQuery(
					"select * from user_info order by id desc limit 1", null);
			// If the table is empty, the checkbox stays unchecked and `remember_pass` stays false,
			// even though the preference says "1".
			if (cursor.moveToFirst()) {
				remember_pass = true;
				iv_login_remeber_pass.setBackgroundResource(R.mipmap.login_checked);
				et_login_user.setText(cursor.getString(cursor.getColumnIndex("user_name")));
				et_login_pass.setText(cursor.getString(cursor.getColumnIndex("user_pass")));
			}
			cursor.close();
		}

		// 获取和初始化host
		String hostip = SharedPreferencesUtil.getStringData(getApplicationContext(), "hostip", null);
		String hostpath = SharedPreferencesUtil.getStringData(getApplicationContext(), "hostpath", null);
		// The fallback `Config.URL` is also written back to "hostip", so `LoginSettingActivity`
		// finds a current host to show.
		if (!TextUtils.isEmpty(hostip)) {
			App.APPHOST = hostip;
		} else {
			App.APPHOST = Config.URL;
			SharedPreferencesUtil.saveStringData(getApplicationContext(), "hostip", Config.URL);
		}
		LogUtils.e("host:" + App.APPHOST + "--" + hostip);
		// `App.path` is replaced only when a path was saved; otherwise it keeps the value `App`
		// already holds.
		if (!TextUtils.isEmpty(hostpath)) {
			App.path = hostpath;
		}
		// 移除未执行的更新任务
		if (App.updateHandler != null && App.updateRunnable != null) {
			App.updateHandler.removeCallbacks(App.updateRunnable);
			App.updateHandler = null;
			App.updateRunnable = null;
		}
	}

	/**
	 * The update flag is checked first: if the server sends `ifUpdate` "Y", the popup is shown and
	 * no login data is stored, even when `loginSuccess` is true. Any exception in parsing or
	 * storing (for example a null `user`) is reported to the crash reporter and shown as a generic
	 * "login error" toast.
	 */
	private void processData(String result) {
		try {
			loginBean = GsonUtil.jsonToBean(result, LoginBean.class);
			if (!TextUtils.isEmpty(loginBean.ifUpdate) && "Y".equals(loginBean.ifUpdate)) {
				SharedPreferencesUtil.saveStringData(this, "isupdate", "1");
				showUpdatePop(loginBean.versionContent); // 提示是否更新
			} else if (loginBean.loginSuccess) {
				// 本地缓存userId
				SharedPreferencesUtil.saveStringData(getApplicationContext(), "userId", loginBean.user.id);

				// 空闲退出（CommandService）从登录时起计时
				SharedPreferencesUtil.saveStringData(getApplicationContext(), "touchtime", String.valueOf(System.currentTimeMillis()));

				// 本地缓存用户名（登陆名）
				SharedPreferencesUtil.saveStringData(getApplicationContext(), "loginname", loginBean.user.name);

				// 本地缓存用户名（中文名）
				SharedPreferencesUtil.saveStringData(getApplicationContext(), "username", loginBean.user.userName);

				// 本地缓存部门名称
				SharedPreferencesUtil.saveStringData(getApplicationContext(), "department",
						loginBean.user.organizationName);

				// 本地缓存公司简写名
				SharedPreferencesUtil.saveStringData(getApplicationContext(), "companyCode",
						loginBean.companyConfig.configMap.CompanyCode);

				// 本地缓存手机号码
				SharedPreferencesUtil.saveStringData(getApplicationContext(), "mobile", loginBean.user.mobile);

				App.initDB();
				Cursor cursor = App.writableDatabase.rawQuery(
						"select * from user_info where user_name = ?", new String[] { user });
				// A name not seen before replaces the whole table, so it keeps only the newest
				// user's row. It also sets `firstLogin` and resets the `_cu` mark on every channel
				// row. A known user only has `firstLogin` removed, and the password is updated if
				// it changed.
				if (cursor.getCount() == 0) { // 该用户未登录过
					SharedPreferencesUtil.saveStringData(getApplicationContext(), "firstLogin", "1");
					App.writableDatabase.execSQL("delete from user_info");
					App.writableDatabase.execSQL("insert into user_info values(null,?,?,?)",
							new Object[] { loginBean.user.id, user, pass });

					// 重置频道表的 _cu 标记
					App.writableDatabase.execSQL("update oachannel set _cu = '0'");
					cursor.close();
				} else {
					SharedPreferencesUtil.removeStringData(getApplicationContext(), "firstLogin");
					// The cursor starts before the first row, so `moveToNext` moves it to the
					// first match; only that row's password is compared.
					cursor.moveToNext();
					String oldPass = cursor.getString(cursor.getColumnIndex("user_pass"));
					if (!oldPass.equals(pass)) { // 密码被改动过
						App.writableDatabase.execSQL(
								"update user_info set user_pass = ? where user_name = ?",
								new Object[] { pass, user });
					}
					cursor.close();
				}
				// The table is cleared first so it holds exactly one row: the current user's id
				// and process path.
				App.writableDatabase.execSQL("delete from login_info");// 清空登录信息表
				App.writableDatabase.execSQL("insert into login_info values(null, ?, ?)",
						new Object[] { String.valueOf(loginBean.user.id),
								String.valueOf(loginBean.companyConfig.processPath) });// 将路径信息存入数据库
				
				App.processPath = loginBean.companyConfig.processPath;
				// A failure in this block is only printed, and `goToMain` below still runs.
				try {
					SharedPreferencesUtil.saveStringData(getApplicationContext(), "version", loginBean.companyConfig.configMap.MobileVersionNo);
					SharedPreferencesUtil.saveStringData(getApplicationContext(), "update", loginBean.companyConfig.configMap.MandatoryUpdate);
					SharedPreferencesUtil.saveStringData(getApplicationContext(), "updateurl", loginBean.companyConfig.configMap.AndroidUpdateUrl);
					SharedPreferencesUtil.saveStringData(getApplicationContext(), "isDriver", loginBean.user.isDriver);
					
					if (loginBean.user.permissionList != null) {
						List<String> list = new ArrayList<String>();
						List<String> strings = Arrays.asList(loginBean.user.permissionList);
						// Keeps the server permissions that this app knows, in `pList` order. For
						// example, a server list ["exam","foo","room"] gives ["room","exam"], and
						// "foo" is dropped. `ChannelManager` still receives the full, unfiltered
						// server list.
						for (String s : pList) {
							if (strings.contains(s)) {
								list.add(s);
							}
						}
						String[] res = new String[list.size()];
						list.toArray(res);
						sqlUtil.insertPermission(res);
						ChannelManager.getInstance().checkPermission(loginBean.user.permissionList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				goToMain();
			} else {
				Toast.makeText(getApplicationContext(), loginBean.message, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			LogUtils.e("解析登录数据异常:" + e.getMessage());
			CrashReport.postCatchedException(e);
			Toast.makeText(getApplicationContext(), "登录异常", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 初始化权限列表
	 */
	private void initPermission() {
		pList.add("attendanceManage");// 考勤管理
		pList.add("announcement");
		pList.add("journalManage");
		pList.add("myPlan");
		pList.add("taskManage");
		pList.add("memoManage");
		pList.add("mainlineManage");
		pList.add("room");
		pList.add("carInfoAndMyCar");
		pList.add("addressBook");
		pList.add("diskManage");
		pList.add("exam");
		pList.add("adminRoom");
		pList.add("carMange");// 出车管理
		pList.add("oa");
	}

	private void showUpdatePop(String content) {
		UpdatePop updatePop = new UpdatePop(LoginActivity.this, this, content);
		PopupWindow popUpdate = updatePop.initPop();
		// The popup is anchored to the centre of the root layout.
		popUpdate.showAtLocation(ll_login, Gravity.CENTER, 0, 0);
		Utils.setBackGroiundAlpha((float) 1, this);
	}

	private void goToMain() {
		Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		intent.putExtra("flag", "main");
		startActivity(intent);
		// Finishing means that Back in `MainActivity` does not return to this login page.
		finish();
	}

	private void getCookie() {
		// The dialog stays open across both requests; only `checkLogin`'s callbacks or this
		// request's failure dismiss it.
		waitDialog.setWaitText("登录中...");
		waitDialog.show();
		LogUtils.e("url:" + App.APPHOST);
		String url = App.APPHOST + "/servlet/imageServlet";
		LogUtils.e("getCookie url:" + url);
		final HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCookieStore(null);
		RequestParams params = new RequestParams();
		// A fresh random uuid is sent with every cookie request.
		params.addBodyParameter("uuid", "" + UUID.randomUUID());
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("登录-验证码请求成功");
				DefaultHttpClient httpClient = (DefaultHttpClient) httpUtils.getHttpClient();
				cookieStore = httpClient.getCookieStore();
				LogUtils.e("cookie size:" + cookieStore.getCookies().size());
				LogUtils.e("old cookie:" + App.cookieStore);
				// The shared store is replaced only when exactly one cookie came back; with zero
				// or several cookies, the previous `App.cookieStore` is kept and `checkLogin`
				// sends that one.
				if (cookieStore.getCookies().size() == 1) {
					App.cookieStore = cookieStore;
				}
				LogUtils.e("new cookie:" + App.cookieStore);
				if (fromBtn) {
					checkLogin();
					fromBtn = false;
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				LogUtils.e("登录-验证码请求失败:" + msg);
				waitDialog.dismiss();
				Toast.makeText(getApplicationContext(), "连接异常,请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void checkLogin() {
		// Reads the push channel id from the push service's bind cache; it is "" when the device
		// has not bound yet.
		String channelid = getApplicationContext()
				.getSharedPreferences("com.baidu.pushservice.BIND_CACHE", MODE_PRIVATE).getString("channel_id", "");
		String version = Utils.getVersion(this);
		LogUtils.e("version:" + version);
		String url = App.APPHOST + "/base/loginCheck";
		LogUtils.e("login url:" + url);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Sends the cookie captured by `getCookie`, so this POST goes into the same server session
		// as the image request.
		httpUtils.configCookieStore(App.cookieStore);
		params.addBodyParameter("userName", user);
		params.addBodyParameter("password", pass);
		params.addBodyParameter("validateCode", "1");
		params.addBodyParameter("channelId", channelid);
		params.addBodyParameter("deviceOsType", "ANDROID");
		params.addBodyParameter("mobileFlag", "m");
		// A new random device id is generated for each login attempt.
		params.addBodyParameter("mobileDeviceId", "" + UUID.randomUUID());
		params.addBodyParameter("versionNo", version);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("登录请求成功" + ":" + responseInfo.result);
				// The dialog is dismissed before parsing, because `processData` may finish this
				// activity. Push work is resumed whatever the login outcome.
				waitDialog.dismiss();
				processData(responseInfo.result);
				PushManager.resumeWork(getApplicationContext());
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				LogUtils.e("登录请求失败:" + msg);
				waitDialog.dismiss();
				Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@OnClick({ R.id.btn_login, R.id.iv_login_remeber_pass, R.id.iv_login_setting, R.id.ll_login,
			R.id.iv_login_show_setting })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// The trimmed values are kept in fields because `checkLogin` and `processData` read
			// them later, from the async callbacks.
			user = et_login_user.getText().toString().trim();
			pass = et_login_pass.getText().toString().trim();
			if (TextUtils.isEmpty(user)) {
				Toast.makeText(LoginActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(pass)) {
				Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
			} else {
				fromBtn = true;
				getCookie();
			}
			break;
		case R.id.iv_login_remeber_pass:
			SharedPreferencesUtil.getStringData(getApplicationContext(), "rememberpass", null);
			// Flips the in-memory flag, the icon and the "rememberpass" preference together;
			// `onCreate` reads the preference on the next launch. Unchecking does not delete the
			// saved `user_info` row.
			if (remember_pass) {
				remember_pass = false;
				iv_login_remeber_pass.setBackgroundResource(R.mipmap.login_unchecked);
				SharedPreferencesUtil.saveStringData(getApplicationContext(), "rememberpass", "0");
			} else {
				remember_pass = true;
				iv_login_remeber_pass.setBackgroundResource(R.mipmap.login_checked);
				SharedPreferencesUtil.saveStringData(getApplicationContext(), "rememberpass", "1");
			}
			break;

		case R.id.iv_login_setting:
			intent = new Intent(LoginActivity.this, LoginSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_login:
			Utils.hideSoftInput(et_login_user, getApplicationContext());
			break;
		case R.id.iv_login_show_setting:
			// 点击10次后显示服务器设置入口
			tint++;
			if (tint == 10) {
				iv_login_setting.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	private int tint = 0;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, `App` is asked to exit, so Back on the login page
		// leaves the app rather than returning to an earlier screen.
		App.getInstance().exit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the shared database; code here calls `App.initDB()` before each use of
		// `App.writableDatabase`.
		App.writableDatabase.close();
	}
}
