/*
 * Shows the items of one flow category, which FlowFormActivity passes in as the "data", "flowmap"
 * and "title" extras. A tapped item gets an apply URL built from its key. If flowmap holds a
 * non-empty value for that key, the URL is APPHOST/flowForm/apply with flowDefinitionId and
 * entityType, and isu is true. Otherwise it falls back to APPHOST/{key prefix}/applyOA. The URL
 * and the item's fields are then sent to ApproveDetailActivity with flag "addForm".
 */
package com.quanotix.china.zhongjin.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.FlowFormItemAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.FlowFormBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 流程表单子界面
 */
public class FlowFormDetailActivity extends BaseActivity {

    private List<FlowFormBean.ProcMapObject> list=new ArrayList<>();
    @ViewInject(R.id.tv_title)
    private TextView title;
    @ViewInject(R.id.iv_back)
    private ImageView back;
    @ViewInject(R.id.lv_flow_form)
    private ListView listView;

    private FlowFormItemAdapter adapter;
    private Map<String,String > flowmap;
    /**
     * Holds the category title, which is also sent on to ApproveDetailActivity.
     */
    private String t;

    @Override
    public void initView() {
        setContentView(R.layout.activity_flow_form);
        ViewUtils.inject(this);
        listView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void initData() {
        try {
            // These casts are unchecked. Any exception thrown while reading the extras or setting
            // the adapter is only logged.
            list = (List<FlowFormBean.ProcMapObject>) getIntent().getSerializableExtra("data");
            flowmap=(Map<String,String>) getIntent().getSerializableExtra("flowmap");
            t=getIntent().getStringExtra("title");
            title.setText(t);
            adapter = new FlowFormItemAdapter(this, list);
            listView.setAdapter(adapter);
        }catch (Exception ex){
            LogUtils.e("error:"+ex.getMessage());
        }

    }
    AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            String url=App.APPHOST;
            // isu records whether the flowMap branch built the URL, and it is passed on as an
            // extra.
            boolean isu=false;
            Set<Map.Entry<String, String>> set=flowmap.entrySet();
            for (Map.Entry<String,String> m:set){
                // For example, key "leave", flowmap {"leave":"42"} and entityType "X" give
                // APPHOST/flowForm/apply?flowDefinitionId=42&entityType=X. An empty value is
                // skipped, as if the key were absent.
                if (m.getKey().equals(list.get(i).key)&&!TextUtils.isEmpty(m.getValue())){
                    isu=true;
                    url=url+"/flowForm/apply?"+"flowDefinitionId="+m.getValue()+"&entityType="+list.get(i).entityType;
                    System.out.println("===== "+url);
                    break;
                }
            }
            // An unchanged url means no flowmap entry matched.
            if (url.equals(App.APPHOST)){
                if (list.get(i).key.contains("_")){
                    // Only the part before the first underscore is used, so key "car_apply" gives
                    // APPHOST/car/applyOA.
                    String str[]=list.get(i).key.split("_");
                    url=url+"/"+str[0]+"/applyOA";
                }else {
                    url=url+"/"+list.get(i).key+"/applyOA";
                }
            }
            Intent intent=new Intent(FlowFormDetailActivity.this,ApproveDetailActivity.class);
            // flag "addForm" and the item's id and key go along with the URL.
            intent.putExtra("flag","addForm");
            intent.putExtra("title",t);
            intent.putExtra("url",url);
            intent.putExtra("id",list.get(i).id);
            intent.putExtra("key",list.get(i).key);
            intent.putExtra("isu",isu);
            startActivity(intent);
        }
    };

    @OnClick({R.id.iv_back})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
