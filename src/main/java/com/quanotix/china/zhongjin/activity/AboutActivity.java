/*
 * Shows a static about screen: onCreate inflates the layout, injects the annotated views, sets the
 * title and a version label, and the back arrow closes the activity. The initView and initData
 * hooks are empty, so all setup happens in onCreate.
 */
package com.quanotix.china.zhongjin.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AboutActivity extends BaseActivity {

    @ViewInject(R.id.iv_nav_back)
    private ImageView ivBack;
    @ViewInject(R.id.tv_nav_title)
    private TextView tvTitle;
    @ViewInject(R.id.tv_act_about_version)
    private TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        ViewUtils.inject(this);
        tvTitle.setText("关于");
        // The value from Utils.getVersion is inserted into the prefix through String.format, so
        // the label reads the prefix followed by whatever that call returns.
        tvVersion.setText(String.format("版本号: %s", Utils.getVersion(this)));
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.iv_nav_back, })
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nav_back:
                finish();
                break;
        }
    }
}
