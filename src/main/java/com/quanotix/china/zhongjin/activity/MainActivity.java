/*
 * Rebuilds the home grid of channels on every resume and fills unread counts for the pending,
 * inform and meeting channels from three independent requests. A tap opens the channel through
 * ChannelManager. The activity also starts the login-state service and restarts CommandService
 * every minute through a runnable that reposts itself. It listens for local broadcasts that
 * refresh the counts or trigger a version check. The receiver and the runnable are set up in
 * initData and removed in onDestroy.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.ChannelAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.ChannelBean;
import com.quanotix.china.zhongjin.service.CommandService;
import com.quanotix.china.zhongjin.service.UpdateLoginStateService;
import com.quanotix.china.zhongjin.service.UpdateService;
import com.quanotix.china.zhongjin.util.ChannelManager;
import com.quanotix.china.zhongjin.util.InitStaticInfo;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.quanotix.china.zhongjin.util.SqlUtil;
import com.quanotix.china.zhongjin.util.Url;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：频道宫格
 */
public class MainActivity extends BaseActivity {

	@ViewInject(R.id.gv_main)
	private GridView gv_main;

	private List<ChannelBean> channelList = new ArrayList<ChannelBean>();

	private ChannelAdapter adapter;

	private SqlUtil sqlUtil;

	// 待审、知会、会议的未读数
	private String pendingNum, informNum, meetingNum;

	// 空闲检测（15 分钟无操作退出登录）每分钟一次
	private Handler commandHandler = new Handler();
	private Runnable commandRunnable = new Runnable() {
		@Override
		public void run() {
			startService(new Intent(MainActivity.this, CommandService.class));
			// Reposting itself keeps the one-minute cycle going until onDestroy removes it.
			commandHandler.postDelayed(this, 60 * 1000);
		}
	};

	@Override
	public void initView() {
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		sqlUtil = new SqlUtil(this);
		// 静态代码表只初始化一次
		if (!sqlUtil.staticInit()) {
			new InitStaticInfo(this).init();
		}
		adapter = new ChannelAdapter(this, this, channelList);
		gv_main.setAdapter(adapter);
		gv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses the title of the tapped bean, so routing depends on the channel titles set
				// in initChannel and SqlUtil.
				ChannelManager.getInstance().goToChannel(channelList.get(position).title, MainActivity.this);
			}
		});

		IntentFilter filter = new IntentFilter("get_num");
		filter.addAction("get_update");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

		// 其他设备登录检测、空闲检测
		startService(new Intent(this, UpdateLoginStateService.class));
		// The first CommandService start comes one minute after launch, not immediately.
		commandHandler.postDelayed(commandRunnable, 60 * 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The channel list is rebuilt on each resume to pick up channels the user saved elsewhere,
		// then the counts are fetched again.
		initChannel();
		getNum();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without both removals the receiver would stay registered and the runnable would keep
		// starting CommandService after this activity is gone.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		commandHandler.removeCallbacks(commandRunnable);
	}

	@OnClick({R.id.tv_main_gesture, R.id.tv_main_about})
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_gesture:
			startActivity(new Intent(this, GestureActivity.class));
			break;
		case R.id.tv_main_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		}
	}

	/**
	 * get_num：刷新未读数；get_update：版本检查（Relogin 登录后发出）
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("get_num".equals(intent.getAction())) {
				getNum();
			} else {
				startService(new Intent(MainActivity.this, UpdateService.class));
			}
		}
	};

	/**
	 * 待审、知会、会议的未读数
	 */
	private void getNum() {
		// Only the pending-count path is prefixed with App.processPath. The three requests may
		// complete in any order, and each updates its own field.
		getNum(App.processPath + Url.TO_APPROVE_UNREAD_NUM, 0);
		getNum(Url.UN_READ_NUM, 1);
		getNum(Url.MEETING_UNREAD_NUM, 2);
	}

	private void getNum(String path, final int which) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCookieStore(App.cookieStore);
		httpUtils.send(HttpRequest.HttpMethod.POST, App.APPHOST + path, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					int count = new JSONObject(responseInfo.result).getInt("count");
					// A count of 3 becomes "3", while zero or a negative count becomes an empty
					// string.
					String num = count > 0 ? String.valueOf(count) : "";
					if (which == 0) {
						pendingNum = num;
					} else if (which == 1) {
						informNum = num;
					} else {
						meetingNum = num;
					}
					showNum();
				} catch (Exception e) {
					LogUtils.e("未读数解析失败:" + e.getMessage());
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				LogUtils.e("未读数请求失败:" + s);
			}
		});
	}

	private void showNum() {
		for (ChannelBean bean : channelList) {
			// Matches channels by title, so renaming a fixed channel in initChannel would stop its
			// count from being set.
			if ("待审".equals(bean.title)) {
				bean.unRead = pendingNum;
			} else if ("知会".equals(bean.title)) {
				bean.unRead = informNum;
			} else if ("会议".equals(bean.title)) {
				bean.unRead = meetingNum;
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 主界面频道：固定频道、有权限的会议室/用车/考试、用户选择的频道（综合办公里编辑保存），最后是“主界面更多”
	 */
	private void initChannel() {
		// Cleared first because onResume calls this repeatedly. Without it, every resume would
		// append another full set.
		channelList.clear();
		addChannel("待审", R.mipmap.main_pending);
		addChannel("会议", R.mipmap.main_meeting);
		addChannel("知会", R.mipmap.main_inform);
		addChannel("联系人", R.mipmap.main_contacts);
		addChannel("已处理", R.mipmap.main_deal);
		if (sqlUtil.showOA()) {
			addChannel("综合办公", R.mipmap.main_oa);
		}
		addChannel("指标管理", R.mipmap.main_deal);
		addChannel("发起审批", R.mipmap.main_pending);

		// 会议室、用车、考试是主界面频道（综合办公里不列出），有权限才显示
		String userId = SharedPreferencesUtil.getStringData(this, "userId", "");
		// The three fixed titles come first, then the user's saved comma list under the key userId
		// + "_channnel". A title with no database record yields null and is skipped, and a title
		// listed twice is added twice.
		String[] titles = ("会议室,用车,考试," + SharedPreferencesUtil.getStringData(this, userId + "_channnel", "")).split(",");
		for (String title : titles) {
			ChannelBean bean = sqlUtil.getChannelInfoByTitle(title);
			if (bean != null) {
				channelList.add(bean);
			}
		}
		addChannel("主界面更多", R.mipmap.ic_main_add);
		// Reapplies the stored counts to the new beans without waiting for the fresh requests.
		showNum();
	}

	private void addChannel(String title, int resId) {
		ChannelBean bean = new ChannelBean();
		bean.title = title;
		bean.resId = resId;
		channelList.add(bean);
	}
}
