/*
 * Lets the user view, pick or type the server base address and keeps it in shared preferences and
 * in App.APPHOST. onCreate fills the text field from the stored "hostip" value and builds the
 * preset popup. The popup lists four preset environments: choosing one fills the field, closes the
 * popup and stores the choice at once. The save button instead stores whatever was typed. While
 * the popup is open the window is dimmed, and its dismiss listener restores full opacity whichever
 * way it closes.
 */
package com.quanotix.china.zhongjin.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.quanotix.china.zhongjin.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 登录设置界面
 *
 */
public class LoginSettingActivity_tmp1 extends Activity {

	/**
	 * Filled by ViewUtils.inject in onCreate; they stay null until that call has run.
	 */
	@ViewInject(R.id.et_server_login_setting)
	private EditText et_server_login_setting;
	@ViewInject(R.id.rl_login_setting)
	private RelativeLayout rl_login_setting;
	@ViewInject(R.id.btn_server_login_setting)
	private Button btn_server_login_setting;
	/**
	 * Created once in initPopupWindow; showServerList and setServer both use it, so onCreate must
	 * build it before any click can arrive.
	 */
	private PopupWindow popupWindow;
	private TextView tv_test_server;// 测试地址

	private TextView tv_demo_server;// 演示地址
	private TextView tv_dev_server;// 开发地址
	private TextView tv_debug_server;
	//测试服务器地址
	public static final String ENV_TEST = "http://203.0.113.13:6110/icbcstl/";
	//演示环境地址
	public static final String ENV_DEMO = "https://203.0.113.202/icbcstl/";
	//开发环境地址
	public static final String ENV_DEV = "http://203.0.113.8:8081/icbcstl_op/";
	/**
	 * Of the four presets, only the debug choice also changes App.path.
	 */
	public static final String ENV_DEBUG = "http://203.0.113.8:8081/icbcstl_op_8977p/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_setting);
		ViewUtils.inject(this);
		App.getInstance().addActivity(this);// 将该Activity,添加到Activity的管理集合中
		initPopupWindow();
		// Returns null when nothing has been stored yet; the isEmpty check below treats null and
		// "" alike.
		final String host = SharedPreferencesUtil.getStringData(getApplicationContext(), "hostip", null);
		SharedPreferencesUtil.getStringData(getApplicationContext(), "hostpath", null);
		if (!TextUtils.isEmpty(host)) {
			// A switch on a String throws NullPointerException for null, so the isEmpty guard
			// above must stay in front of it. Every branch shows the stored text unchanged,
			// whether it matches a preset or not.
			switch (host) {
			case ENV_TEST:
				et_server_login_setting.setText(ENV_TEST);
				break;
			case ENV_DEMO:
				et_server_login_setting.setText(ENV_DEMO);

				break;
			case ENV_DEV:
				et_server_login_setting.setText(ENV_DEV);

				break;
			case ENV_DEBUG:
				et_server_login_setting.setText(ENV_DEBUG);

				break;
			default:
				et_server_login_setting.setText(host);
				break;
			}
		} else {
			// With no stored address, the field shows the address currently held in App.APPHOST.
			et_server_login_setting.setText(App.APPHOST);
		}
	}

	/*
	 * 按钮点击事件
	 */
	@OnClick({ R.id.iv_back_login_setting, R.id.rl_login_setting, R.id.iv_server_login_setting,
			R.id.btn_server_login_setting })
	private void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.iv_back_login_setting:
			finish();
			break;
		// 环境变换
		case R.id.iv_server_login_setting:
			showServerList();
			break;
		// 保存服务器地址
		case R.id.btn_server_login_setting:
			// There is no emptiness check: a blank field stores "" under "hostip" and sets
			// App.APPHOST to "". Unlike a preset choice, this path leaves "hostname" and
			// "hostpath" untouched.
			String host = et_server_login_setting.getText().toString().trim();
			SharedPreferencesUtil.saveStringData(getApplicationContext(), "hostip", host);// 保存服务器地址ip
			App.APPHOST = host;
			LogUtils.e("Apphost:" + App.APPHOST);
			finish();
			break;
		// 布局
		case R.id.rl_login_setting:
			Utils.hideSoftInput(et_server_login_setting, getApplicationContext());// 隐藏软件盘
			break;
		default:
			break;
		}
	}

	/**
	 * 展示地址列表
	 */
	private void showServerList() {

		// The icon toggles the popup: a second tap closes it, which runs the dismiss listener and
		// restores full opacity.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow.showAtLocation(rl_login_setting, Gravity.CENTER, 0, 0);
			// Dim only after showing, so the dismiss listener's reset to 1.0 always pairs with
			// this call.
			setBackGroiundAlpha(0.8f);
		}

	}

	/**
	 * 引入地址列表跳脱框  设置 测试环境ip 演示环境ip 开发环境ip
	 */
	private void initPopupWindow() {
		View contentView = View.inflate(getApplicationContext(), R.layout.server_list, null);
		tv_test_server = (TextView) contentView.findViewById(R.id.tv_test_server);
		tv_demo_server = (TextView) contentView.findViewById(R.id.tv_demo_server);
		tv_dev_server = (TextView) contentView.findViewById(R.id.tv_dev_server);
		tv_debug_server = (TextView) contentView.findViewById(R.id.tv_debug_server);
		tv_test_server.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// setServer fills the field and dismisses the popup, then the host is made current
				// and stored. The choice takes effect without pressing save.
				setServer(ENV_TEST);// 设置ip和地址
				App.APPHOST = ENV_TEST;// 设置环境对应的ip地址
				setHostCache("测试环境", App.APPHOST, App.path);// 设置ip地址
			}
		});
		tv_demo_server.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setServer(ENV_DEMO);
				App.APPHOST = ENV_DEMO;
				setHostCache("演示环境", App.APPHOST, App.path);
			}
		});
		tv_dev_server.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setServer(ENV_DEV);
				App.APPHOST = ENV_DEV;
				setHostCache("开发环境", App.APPHOST, App.path);
			}
		});
		tv_debug_server.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setServer(ENV_DEBUG);
				App.APPHOST = ENV_DEBUG;
				// App.path is set before setHostCache receives it, but setHostCache still writes
				// "" for "hostpath".
				App.path = "icbcstl_op";
				setHostCache("调试环境", App.APPHOST, App.path);

			}
		});
		// Fixed width of 600 pixels; the height follows the inflated list.
		popupWindow = new PopupWindow(contentView, 600, LayoutParams.WRAP_CONTENT);
		// Focusable, outside-touchable and given a background drawable, so a touch outside the
		// popup or the back key dismisses it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 设置窗体的显示和消失动画
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		// 设置popupWindow消失的监听
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Runs on every dismissal path (setServer, toggle or outside touch), undoing the
				// 0.8 dim.
				setBackGroiundAlpha(1.0f);
			}
		});

	}

	/**
	 * 设置地址
	 * 
	 * @param hostname
	 *            :环境名称
	 * @param hostip
	 *            :环境地址
	 * @param path
	 * 			  : 环境路径(未保存,路径始终存为空)
	 */
	private void setHostCache(String hostname, String hostip, String path) {
		// Three separate writes; each preset listener reaches here only after App.APPHOST already
		// holds the same address.
		SharedPreferencesUtil.saveStringData(getApplicationContext(), "hostname", hostname);// 设置环境名称
		SharedPreferencesUtil.saveStringData(getApplicationContext(), "hostip", hostip);// 设置环境地址
		SharedPreferencesUtil.saveStringData(getApplicationContext(), "hostpath", "");// 设置环境路径
	}

	/**
	 * 设置服务器环境地址
	 * 
	 * @param host_name
	 */
	private void setServer(String host_name) {

		// Only updates the field and closes the popup; storing the address is left to the caller.
		et_server_login_setting.setText(host_name);
		popupWindow.dismiss();

	}

	/**
	 * 设置背景透明度
	 * 
	 * @param alpha
	 */
	private void setBackGroiundAlpha(float alpha) {
		// The alpha applies to the whole activity window, not just the layout behind the popup.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = alpha;
		getWindow().setAttributes(params);
	}
}
