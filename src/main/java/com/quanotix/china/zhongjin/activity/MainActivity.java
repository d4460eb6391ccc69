package com.quanotix.china.zhongjin.activity;

import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.ChannelAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.ChannelBean;
import com.quanotix.china.zhongjin.util.ChannelManager;
import com.quanotix.china.zhongjin.util.InitStaticInfo;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.quanotix.china.zhongjin.util.SqlUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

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
				ChannelManager.getInstance().goToChannel(channelList.get(position).title, MainActivity.this);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		initChannel();
	}

	/**
	 * 主界面频道：固定频道、用户选择的频道（综合办公里编辑保存），最后是“主界面更多”
	 */
	private void initChannel() {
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

		String userId = SharedPreferencesUtil.getStringData(this, "userId", "");
		String[] titles = SharedPreferencesUtil.getStringData(this, userId + "_channnel", "").split(",");
		for (String title : titles) {
			ChannelBean bean = sqlUtil.getChannelInfoByTitle(title);
			if (bean != null) {
				channelList.add(bean);
			}
		}
		addChannel("主界面更多", R.mipmap.ic_main_add);
		adapter.notifyDataSetChanged();
	}

	private void addChannel(String title, int resId) {
		ChannelBean bean = new ChannelBean();
		bean.title = title;
		bean.resId = resId;
		channelList.add(bean);
	}
}
