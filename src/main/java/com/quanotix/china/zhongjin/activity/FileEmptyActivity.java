/*
 * Shows the empty document-list screen: initView sets the activity_file_empty layout, injects the
 * title view and sets its text, while initData does nothing.
 */
package com.quanotix.china.zhongjin.activity;

import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 无资料清单界面
 */
public class FileEmptyActivity extends BaseActivity {
	@ViewInject(R.id.nav_title)
	private TextView title;
	@Override
	public void initView() {
		setContentView(R.layout.activity_file_empty);
		ViewUtils.inject(this);
		
		title.setText("资料清单");
	}

	@Override
	public void initData() {
		
	}

}
