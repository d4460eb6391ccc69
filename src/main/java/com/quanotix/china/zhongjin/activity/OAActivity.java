/*
 * Shows the office channel list from SqlUtil, with three fixed titles left out, and lets the user
 * either open a channel or, in edit mode, choose which channels belong to their saved set.
 * initData reads the user id and the "flag" extra, then initChannel builds the filtered list and
 * its adapter, and initUserChannel fills App.list and userChannel from the comma-separated
 * preference stored under that user id. The static App.editChannel flag decides what a row tap
 * does. The right header button's text holds the mode: 编辑 enters edit mode, and 保存 writes
 * userChannel back and closes the screen.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.ChannelAdapter;
import com.quanotix.china.zhongjin.adapter.ChannelListAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.ChannelBean;
import com.quanotix.china.zhongjin.util.ChannelManager;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.quanotix.china.zhongjin.util.SqlUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：综合办公
 */
public class OAActivity extends BaseActivity {


    /**
     * Rows shown in the list; the adapter gets this same list, so tap positions index straight
     * into it.
     */
    private List<ChannelBean> channelBeanList = new ArrayList<>();
    /**
     * The user's chosen channels, written to preferences on save; kept in step with the titles in
     * App.list.
     */
    private List<ChannelBean> userChannel = new ArrayList<>();
    @ViewInject(R.id.nav_back)
    private ImageView back;
    @ViewInject(R.id.nav_title)
    private TextView title;
    @ViewInject(R.id.lv_oa)
    private ListView mListView;
    @ViewInject(R.id.nav_add)
    private TextView tvRight;
    @ViewInject(R.id.nav_tv_left)
    private TextView tvLeft;


    private ChannelListAdapter adapter;


    private SqlUtil sqlUtil;



    private ChannelAdapter channelAdapter;

    private String userId;
    private String flag;




    /**
     * 监听列表点击
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In edit mode a tap toggles the row's title in both App.list and userChannel.
            // userChannel holds copies made in initUserChannel, so it is searched by title rather
            // than removed by object; the break ends the loop right after the removal so iteration
            // does not continue over the changed list.
            if (App.editChannel) {
                if (App.list.contains(channelBeanList.get(position).title)) {
                    App.list.remove(channelBeanList.get(position).title);
                    for (ChannelBean bean : userChannel) {
                        if (bean.title.equals(channelBeanList.get(position).title)) {
                            userChannel.remove(bean);
                            break;
                        }
                    }
                } else {
                    userChannel.add(channelBeanList.get(position));
                    App.list.add(channelBeanList.get(position).title);
                }
                adapter.notifyDataSetChanged();
                LogUtils.e("userchannel:" + userChannel.size());
            } else {
                // Outside edit mode the tap opens the channel through ChannelManager, keyed by its
                // title.
                ChannelManager.getInstance().goToChannel(channelBeanList.get(position).title, OAActivity.this);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_oa);
        ViewUtils.inject(this);
        App.getInstance().addActivity(this);
        title.setText("综合办公");

    }

    @Override
    public void initData() {
        // Defaults to "", so with no stored user the channel key becomes just "_channnel".
        userId = SharedPreferencesUtil.getStringData(OAActivity.this, "userId", "");
        // The flag is static, so it is reset here rather than left at whatever value another
        // screen set.
        App.editChannel = false;
        sqlUtil = new SqlUtil(this);

        try {
            // When the caller sends flag "edit", the right button is shown; initChannel then
            // switches straight into edit mode and relabels it 保存.
            flag = getIntent().getStringExtra("flag");
            if (flag != null && flag.equals("edit")) {

                tvRight.setVisibility(View.VISIBLE);
                tvRight.setText("编辑");
            }
        } catch (Exception e) {

        }
        initChannel();
    }


    /**
     * 加载频道列表
     */
    private void initChannel() {
        channelBeanList = sqlUtil.getAvaiableChannel();

        String[] needRemove = {"会议室", "用车", "考试"};
        // Calling i-- after a removal re-checks the element that shifted into slot i. Example: for
        // [A, 会议室, 用车, B], removing at i=1 moves 用车 to index 1; without i-- the loop would step to
        // B and 用车 would stay in the list.
        for (int i = 0; i < channelBeanList.size(); i++) {
            for (int j = 0; j < needRemove.length; j++) {
                if (channelBeanList.get(i).title.equals(needRemove[j])) {
                    channelBeanList.remove(i);
                    // 删除后重新检查当前位置的元素
                    i--;
                    break;
                }
            }
        }

        if (flag != null && flag.equals("edit")) {
            App.editChannel = true;
            tvRight.setText("保存");
        }


        adapter = new ChannelListAdapter(this, channelBeanList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(onItemClickListener);

        initUserChannel();
    }

    private void initUserChannel() {

        // App.list is static and shared, so it is cleared first. A saved value "A,B," splits to
        // [A, B] because Java drops trailing empty strings, while an empty preference splits to a
        // single "".
        App.list.clear();
        String[] split = SharedPreferencesUtil.getStringData(OAActivity.this, userId + "_channnel", "").split(",");

        for (String s : split) {
            App.list.add(s);
        }

        // Copies only title and resId, in list order. Saved titles that are not in the filtered
        // list stay in App.list but never reach userChannel.
        for (ChannelBean bean : channelBeanList) {
            if (App.list.contains(bean.title)) {
                ChannelBean ucb = new ChannelBean();
                ucb.title = bean.title;
                ucb.resId = bean.resId;
                userChannel.add(ucb);
            }
        }
    }


    /**
     * 检查权限
     *
     * @param code  权限代码
     * @param next  权限模块
     * @param title 模块标题
     */
    private void checkPermission(String code, Class<?> next, String title) {
        // With the permission, opens next and passes title as its "type" extra; without it, shows
        // a toast.
        if (sqlUtil.checkPermisssion(code)) {
            //有此权限时跳转到详情界面
            gotoActivity(next, title);
        } else {
            Toast.makeText(OAActivity.this, "没有此权限", Toast.LENGTH_SHORT).show();
        }
    }


    private void saveUserChannel() {
        // 保存用户频道
        userId = SharedPreferencesUtil.getStringData(OAActivity.this, "userId", null);

        String str = "";
        if (!TextUtils.isEmpty(userId)) {

            // Builds e.g. "A,B," in selection order; the trailing comma is dropped again by the
            // split in initUserChannel.
            for (ChannelBean bean : userChannel) {
                str += bean.title + ",";
            }

            LogUtils.e("str:" + str);
            SharedPreferencesUtil.saveStringData(OAActivity.this, userId + "_channnel", str);
        }
        finish();

    }


    @OnClick({R.id.nav_back, R.id.nav_add, R.id.nav_tv_left})
    private void onClick(View v) {


        switch (v.getId()) {
            case R.id.nav_back:
                finish();

                break;
            case R.id.nav_tv_left:
                // Leaves edit mode without saving; the edits to userChannel and App.list stay in
                // memory and are written only by a later save.
                tvLeft.setVisibility(View.GONE);
                back.setVisibility(View.VISIBLE);
                tvRight.setText("编辑");
                App.editChannel = false;
                adapter.notifyDataSetChanged();
                break;
            case R.id.nav_add:
                // The button text is the mode state, so it must stay exactly 编辑 or 保存 for these
                // branches to match.
                String str = tvRight.getText().toString();
                if (str.equals("编辑")) {
                    App.editChannel = true;
                    tvRight.setText("保存");
                    back.setVisibility(View.GONE);
                    tvLeft.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                } else if (str.equals("保存")) {

                    saveUserChannel();

                }
                break;
            default:
                break;
        }
    }


    /**
     * The second argument travels as the "type" extra of the started activity.
     */
    private void gotoActivity(Class<?> next, String id) {
        LogUtils.e("gotoActivity:" + next.getName());
        Intent intent = new Intent(this, next);
        intent.putExtra("type", id);
        startActivity(intent);
    }


}
