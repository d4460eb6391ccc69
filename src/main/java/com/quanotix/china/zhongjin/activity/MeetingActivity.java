/*
 * Shows a paged meeting list with pull-to-refresh in both directions. getData posts a page request
 * for `current` with 20 rows, using the shared cookie store. processData parses the reply into a
 * MeetingBean and appends its rows to `list`, which is the same list the adapter displays. Pulling
 * down resets to page 1 and clears the list; pulling up requests the next page, and a failed
 * request moves the counter back. Tapping a row opens its detail screen, and a server-error reply
 * that cannot be parsed sends the user back to login.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.MeetingAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.MeetingBean;
import com.quanotix.china.zhongjin.bean.MeetingBean.Rows;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.view.WaitDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议模块
 *
 */
public class MeetingActivity extends BaseActivity{
	@ViewInject(R.id.nav_title)
	private TextView nav_title;
	@ViewInject(R.id.plv_meeting)
	private PullToRefreshListView plv_meeting;
	@ViewInject(R.id.tv_meeting_nodata)
	private TextView tv_meeting_nodata;
	@ViewInject(R.id.nav_back)
	private ImageView nav_back;
	/**
	 * One-based page number sent as "current"; pull-down sets it to 1, pull-up raises it before
	 * requesting, failure lowers it again.
	 */
	private int current = 1;
	private MeetingAdapter adapter;
	/**
	 * The adapter holds this same instance, so it must be changed in place, not replaced, for
	 * notifyDataSetChanged to show updates.
	 */
	private List<Rows> list = new ArrayList<MeetingBean.Rows>();
	private WaitDialog waitDialog;
	private MeetingBean bean;
	/**
	 * False for the first load and pull-ups, true for pull-downs; the first load does not clear,
	 * but the list is still empty then.
	 */
	private boolean isDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_meeting);
		ViewUtils.inject(this);
		App.getInstance().addActivity(this);// 将该Activity添加到Activity的管理集合中
		nav_title.setText("会议");
		
		waitDialog = new WaitDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		// Loads page 1 at once; the refresh and click listeners are attached right after.
		getData();// 获取会议数据
		plv_meeting.setMode(Mode.BOTH);
		plv_meeting.setOnRefreshListener(onRefreshListener2);
		plv_meeting.setOnItemClickListener(onItemClickListener);
	}

	@Override
	public void initView() {

	}

	@Override
	public void initData() {

	}

	/**
	 * 获取数据
	 */
	private void getData() {
		waitDialog.show();//等待动画展示
		String url = App.APPHOST + "/m/meeting/queryMeeting";
		HttpUtils hu = new HttpUtils();
		hu.configCookieStore(App.cookieStore);//设置cookie
		RequestParams params = new RequestParams();//设置参数
		params.addBodyParameter("status", "02");//设置状态
		params.addBodyParameter("current", current + "");//设置current
		// The page size is fixed at 20; for example, after two pull-ups `current` is 3 and the
		// third page of 20 is asked for.
		params.addBodyParameter("rowCount", "20");//设置rowCount
		params.addBodyParameter("sort", "ifStarted");//设置排序
		params.addBodyParameter("ifHomePage", "home");//设置展示页面
		hu.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("会议列表请求成功:" + responseInfo.result);
				processData(responseInfo.result);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("会议列表请求失败:" + msg);
				waitDialog.dismiss();//关闭等待动画
				plv_meeting.onRefreshComplete();//刷新完成
				// Example: a pull-up from page 2 to 3 fails, so `current` returns to 2 and the
				// next pull-up asks for 3 again. A failed pull-down leaves it at 1.
				if (!isDown && current > 1) {
					current--;
				}
			}

		});
	}

	/**
	 * 解析数据
	 * 
	 * @param json
	 */
	private void processData(String json) {
		waitDialog.dismiss();//关闭等待动画
		plv_meeting.setVisibility(View.VISIBLE);
		// Clearing happens before parsing, so a pull-down whose reply fails to parse leaves an
		// empty list, which the catch block then displays.
		if (isDown) {//若为下拉刷新,则清空集合
			list.clear();
		}
		plv_meeting.onRefreshComplete();//刷新完成
		try{
		bean = GsonUtil.jsonToBean(json, MeetingBean.class);//json-->bean
		}
		catch (Exception e) {
			// A response that fails to parse and contains this server error text sends the user
			// back to the login screen. Any other parse failure only refreshes the list.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if (json.contains("服务器端异常")) {
				LogUtils.e("服务器端异常------------------------");
				Intent intent = new Intent(getApplicationContext(),LoginActivity.class);// 跳转到登录界面
				startActivity(intent);
				finish();
			}
			return;
		}
		if (bean.rows.size() > 0) {// rows为本页返回的会议列表
			// Rows are appended only while fewer than `total` are held. Example: total 45 with 40
			// shown, page 3 adds 5; a later page is ignored because 45 is not below 45.
			if (list.size() < bean.total) {// total---返回的总记录数
				list.addAll(bean.rows);
				// The adapter is created lazily on the first non-empty page and only notified
				// afterwards.
				if (adapter == null) {
					adapter = new MeetingAdapter(getApplicationContext(), list);
					plv_meeting.setAdapter(adapter);//设置adapter
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		} else if (list.isEmpty()) {//没有返回会议时,提示暂无会议
			waitDialog.dismiss();
			plv_meeting.setVisibility(View.GONE);//设置refreshListview为不可见
			tv_meeting_nodata.setVisibility(View.VISIBLE);//展示暂无会议数据
		}
	}
	OnRefreshListener2<ListView> onRefreshListener2 = new OnRefreshListener2<ListView>() {
		
		/**
		 * 下拉刷新,需要显示第一页数据
		 */
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// isDown must be set before getData, because processData reads it to decide whether to
			// clear.
			isDown = true;
			current = 1;
			getData();
		}
		//上拉加载更多，需要显示下一页的数据
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			isDown = false;
			current++;//需要当前页面+1
			getData();
		}
	};
	// 条目点击事件  进入会议具体信息
	OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(getApplicationContext(), MeetingDetailActivity.class);
			// The pull-to-refresh list puts its header view at position 0, so positions are
			// shifted by one against `list`.
			intent.putExtra("id", list.get(position - 1).id);
			startActivity(intent);
		}
	};
	@OnClick({R.id.nav_back})
	private void onClick(View v){
		// Only the back icon is bound here; it closes the screen.
		switch (v.getId()) {
			case R.id.nav_back:
			finish();
			break;
		default:
			break;
		}
	}
}
