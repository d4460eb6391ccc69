/*
 * Seeds a channel table through SqlUtil, giving each channel a title, an icon resource and the
 * permission name it needs. It then sets each stored permission on or off from the user's
 * permission list, and maps a tapped title to the screen it opens. init must run before
 * checkPermission, because init is the only place sqlUtil is assigned; goToChannel does not use
 * sqlUtil. Web modules share one target screen, and so do approval lists; each title in those
 * groups differs only by a string extra.
 */
package com.quanotix.china.zhongjin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.activity.OAActivity;
import com.quanotix.china.zhongjin.activity.EnterpriseCloudActivity;
import com.quanotix.china.zhongjin.activity.ExamActivity;
import com.quanotix.china.zhongjin.activity.AttendanceActivity;
import com.quanotix.china.zhongjin.activity.AddressBookActivity;
import com.quanotix.china.zhongjin.activity.CarActivity;
import com.quanotix.china.zhongjin.activity.ContactsActivity;
import com.quanotix.china.zhongjin.activity.DriverListActivity;
import com.quanotix.china.zhongjin.activity.MeetingRoomActivity;
import com.quanotix.china.zhongjin.activity.IndexManageActivity;
import com.quanotix.china.zhongjin.activity.MeetingActivity;
import com.quanotix.china.zhongjin.activity.FlowFormActivity;
import com.quanotix.china.zhongjin.activity.ToApproveActivity;
import com.quanotix.china.zhongjin.activity.WebViewActivity;

import java.util.Arrays;
import java.util.List;

/**
 * 频道管理：频道表初始化、按权限开关频道、频道跳转
 */
public class ChannelManager {

	/**
	 * Created on the first getInstance call and kept as a static, so the SqlUtil built in init
	 * stays reachable from later calls.
	 */
	private static ChannelManager instance;

	private SqlUtil sqlUtil;

	/**
	 * The first call creates the object; every later call returns that same object.
	 */
	public static ChannelManager getInstance() {
		if (instance == null) {
			instance = new ChannelManager();
		}
		return instance;
	}

	/**
	 * 初始化频道表：标题、图标、所需权限（已存在的标题不重复插入）
	 */
	public void init(Context context) {
		// Each init call replaces sqlUtil with one built on the given context. "用车" and "用车管理"
		// share the channel_12 icon but need different permissions, so they are enabled
		// independently.
		sqlUtil = new SqlUtil(context);
		sqlUtil.insertChannel("公告", R.mipmap.channel_9, "announcement");
		sqlUtil.insertChannel("计划", R.mipmap.channel_1, "myPlan");
		sqlUtil.insertChannel("日志", R.mipmap.channel_6, "journalManage");
		sqlUtil.insertChannel("任务", R.mipmap.channel_7, "taskManage");
		sqlUtil.insertChannel("备忘", R.mipmap.channel_4, "memoManage");
		sqlUtil.insertChannel("主线", R.mipmap.channel_2, "mainlineManage");
		sqlUtil.insertChannel("考勤", R.mipmap.channel_10, "attendanceManage");
		sqlUtil.insertChannel("通讯录", R.mipmap.channel_3, "addressBook");
		sqlUtil.insertChannel("网盘", R.mipmap.channel_8, "diskManage");
		sqlUtil.insertChannel("会议室", R.mipmap.channel_11, "room");
		sqlUtil.insertChannel("用车", R.mipmap.channel_12, "carInfoAndMyCar");
		sqlUtil.insertChannel("用车管理", R.mipmap.channel_12, "carMange");
		sqlUtil.insertChannel("考试", R.mipmap.channel_13, "exam");
	}

	/**
	 * 按用户权限开关频道
	 */
	public void checkPermission(String[] permissionList) {
		// The array is wrapped as a list only for contains lookups; a null array fails here. For
		// example, a list holding only "exam" turns the exam channel on and writes 0 for every
		// other stored permission.
		List<String> permissions = Arrays.asList(permissionList);
		// Only permission names that SqlUtil returns are updated, so a permission the user holds
		// that no channel needs has no effect.
		for (String pName : sqlUtil.getPList()) {
			sqlUtil.updatePermission(pName, permissions.contains(pName) ? 1 : 0);
		}
	}

	/**
	 * 按频道标题打开对应界面
	 */
	public void goToChannel(String title, Activity activity) {
		// Stays null for any title without a case, so the check below turns an unknown title into
		// a no-op instead of starting an empty intent.
		Intent intent = null;
		switch (title) {
			// Not every title here is seeded by init; "综合办公", "联系人", "指标管理", "会议" and the approval
			// titles are matched only by this switch.
			case "综合办公":
				intent = new Intent(activity, OAActivity.class);
				break;
			case "主界面更多":
				intent = new Intent(activity, OAActivity.class);
				// Same screen as "综合办公", told by the "edit" flag to open in its editing mode.
				intent.putExtra("flag", "edit");
				break;
			case "公告":
				// The six web titles map to type codes "0" through "5" in the order of these
				// cases, from "公告" to "主线".
				intent = web(activity, "0");
				break;
			case "计划":
				intent = web(activity, "1");
				break;
			case "日志":
				intent = web(activity, "2");
				break;
			case "任务":
				intent = web(activity, "3");
				break;
			case "备忘":
				intent = web(activity, "4");
				break;
			case "主线":
				intent = web(activity, "5");
				break;
			case "网盘":
				intent = new Intent(activity, EnterpriseCloudActivity.class);
				break;
			case "考试":
				intent = new Intent(activity, ExamActivity.class);
				break;
			case "考勤":
				intent = new Intent(activity, AttendanceActivity.class);
				break;
			case "联系人":
				intent = new Intent(activity, ContactsActivity.class);
				break;
			case "通讯录":
				intent = new Intent(activity, AddressBookActivity.class);
				break;
			case "会议室":
				intent = new Intent(activity, MeetingRoomActivity.class);
				break;
			case "用车管理":
				intent = new Intent(activity, DriverListActivity.class);
				break;
			case "用车":
				intent = new Intent(activity, CarActivity.class);
				break;
			case "指标管理":
				intent = new Intent(activity, IndexManageActivity.class);
				break;
			case "会议":
				intent = new Intent(activity, MeetingActivity.class);
				break;
			case "待审":
				// "待审", "已处理" and "知会" open the same list with flags "0", "1" and "2".
				intent = approve(activity, "0");
				break;
			case "已处理":
				intent = approve(activity, "1");
				break;
			case "知会":
				intent = approve(activity, "2");
				break;
			case "发起审批":
				intent = new Intent(activity, FlowFormActivity.class);
				break;
			default:
				break;
		}
		// Starting only non-null intents is what makes unmatched titles do nothing.
		if (intent != null) {
			activity.startActivity(intent);
		}
	}

	/**
	 * H5 模块页：type 为 WebViewActivity 的页面代码
	 */
	private Intent web(Activity activity, String type) {
		// Every web module opens WebViewActivity; only the "type" extra selects the page.
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("type", type);
		return intent;
	}

	/**
	 * 审批列表：flag 0 待审、1 已处理、2 知会
	 */
	private Intent approve(Activity activity, String flag) {
		// One list screen serves all three approval views; the "flag" extra selects which one.
		Intent intent = new Intent(activity, ToApproveActivity.class);
		intent.putExtra("flag", flag);
		return intent;
	}
}
