/*
 * A picker screen whose mode comes from the "flag" extra. With "0" it lists positions from the
 * JSObjBean passed as "jsObj"; with "1" it lists handlers from the DelegationHandlerBean passed as
 * "data". A tap returns pId/pName or hId/hName through setResult with code 0 and closes the
 * screen. The caller must send flag, because equals is called on it directly.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.DelegationHandlerAdapter;
import com.quanotix.china.zhongjin.adapter.DelegationPostAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.DelegationHandlerBean;
import com.quanotix.china.zhongjin.bean.JSObjBean;
import com.quanotix.china.zhongjin.bean.PostBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：岗位及处理人列表界面Activity
 */
public class PostHandlerActivity extends BaseActivity {

    @ViewInject(R.id.nav_back)
    private ImageView nav_back;
    @ViewInject(R.id.nav_title)
    private TextView nav_title;
    @ViewInject(R.id.lv_posthandler)
    private ListView lv_posthandler;
    private DelegationPostAdapter adapter;
    /**
     * flag picks the mode for both onCreate and the tap handler; id is read from the extras in
     * position mode.
     */
    private String flag, id;
    private PostBean bean;
    private JSObjBean jsObj;
    private List<JSObjBean.PositionList> pLists = new ArrayList<JSObjBean.PositionList>();
    private DelegationHandlerBean delegationHandlerBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_posthandler);
        ViewUtils.inject(this);
        App.getInstance().addActivity(this);
        nav_back.setVisibility(View.VISIBLE);
        flag = getIntent().getStringExtra("flag");
        if (flag.equals("0")) {
            nav_title.setText("岗位列表");
            jsObj = (JSObjBean) getIntent().getSerializableExtra("jsObj");
            id = getIntent().getStringExtra("id");
            getPost();
        } else if (flag.equals("1")) {
            nav_title.setText("处理人列表");
            delegationHandlerBean = (DelegationHandlerBean) getIntent().getSerializableExtra("data");
            // An adapter is set only when the handler list is non-empty, so missing or empty data
            // leaves an empty screen.
            if (delegationHandlerBean != null && delegationHandlerBean.list.size() > 0) {
                DelegationHandlerAdapter delegationHandlerAdapter = new DelegationHandlerAdapter(getApplicationContext(), delegationHandlerBean.list);
                lv_posthandler.setAdapter(delegationHandlerAdapter);
            }
        }
        lv_posthandler.setOnItemClickListener(onItemClickListener);
    }


    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    private void getPost() {
        // pLists backs the adapter and is indexed by taps. jsObj must be non-null here, and the
        // adapter is created even when there are no positions.
        if (jsObj.positionList.size() > 0) {
            pLists.addAll(jsObj.positionList);
        }

        adapter = new DelegationPostAdapter(getApplicationContext(), pLists);
        lv_posthandler.setAdapter(adapter);


    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Any flag other than "0" takes the handler branch. Each handler entry is an array
            // whose element 0 is the id and element 1 is the name.
            if (flag.equals("0")) {
                //岗位列表
                LogUtils.e(pLists.get(position).name);
                // The result goes back to whichever activity started this one for a result; the
                // class named in the intent does not decide where it is delivered.
                Intent intent = new Intent(getApplicationContext(), DelegationActivity.class);
                intent.putExtra("pId", pLists.get(position).id);
                intent.putExtra("pName", pLists.get(position).name);
                PostHandlerActivity.this.setResult(0, intent);
                finish();
            } else {
                //处理人列表
                Intent intent = new Intent(getApplicationContext(), DelegationActivity.class);
                intent.putExtra("hId", delegationHandlerBean.list.get(position)[0]);
                intent.putExtra("hName", delegationHandlerBean.list.get(position)[1]);
                PostHandlerActivity.this.setResult(0, intent);
                finish();
            }

        }
    };

    @OnClick({R.id.nav_back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_back:
                finish();
                break;
            default:
                break;
        }
    }

}
