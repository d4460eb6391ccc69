/*
 * Displays one precondition record, passed as a serialized AgendaDetailBean.Ptl extra under
 * "data". onCreate does all the work: it inflates the layout, picks the record, maps its type code
 * and implemented flag to labels and fills five text views. The initView and initData hooks do
 * nothing.
 */
package com.quanotix.china.zhongjin.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.AgendaDetailBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AgendaPcDetailActivity extends BaseActivity {

    @ViewInject(R.id.tv_nav_title)
    private TextView title;
    @ViewInject(R.id.tv_apc_detail_1)
    private TextView tv1;
    @ViewInject(R.id.tv_apc_detail_2)
    private TextView tv2;
    @ViewInject(R.id.tv_apc_detail_3)
    private TextView tv3;
    @ViewInject(R.id.tv_apc_detail_4)
    private TextView tv4;
    @ViewInject(R.id.tv_apc_detail_5)
    private TextView tv5;
    /**
     * Because Ptl is an inner class, a fresh one is made through a new outer AgendaDetailBean; it
     * serves as the default when no extra is sent.
     */
    AgendaDetailBean.Ptl ptl=new AgendaDetailBean().new Ptl();
    private String str="";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_agendapc_detail);
        ViewUtils.inject(this);
        title.setText("前提条件");
        // Exceptions anywhere in the filling steps are swallowed, so a failure leaves the later
        // views with their layout text.
        try{
            // A missing extra keeps the default ptl, and the fields stay empty.
            AgendaDetailBean.Ptl data= (AgendaDetailBean.Ptl) getIntent().getSerializableExtra("data");
            if(data!=null){
                ptl=data;
            }
            // Codes "0" to "3" map to labels. Any other code, or a null code, leaves str as "".
            switch (ptl.preconditionType==null ? "" : ptl.preconditionType){
                case "0":
                    str="合同内需落实签约前提条件";
                    break;
                case "1":
                    str="其他需落实签约前提条件";
                    break;
                case "2":
                    str="合同内需落实付款前提条件";
                    break;
                case "3":
                    str="其他需落实付款前提条件";
                    break;
            }

            // indexNumber, content and implementation go straight to their views with no null
            // check.
            tv1.setText(ptl.indexNumber);
            tv2.setText(str);
            tv3.setText(ptl.content);
            // Only "0" and "1" set tv4, to no and yes respectively; any other value, including
            // null, leaves the layout's text in place.
            if("0".equals(ptl.ifImplemented)){
                tv4.setText("否");
            }else if( "1".equals(ptl.ifImplemented)){
                tv4.setText("是");
            }
            tv5.setText(ptl.implementation);
        }catch(Exception ex){

        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @OnClick(R.id.iv_nav_back)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nav_back:
                finish();
                break;
        }
    }
}
