/*
 * Shows one contact's name, organization, mobile, email and telephone, passed as intent extras,
 * and lets the user act on them. initView sets up the layout, and initData reads the extras and
 * registers a local receiver for the "call" and "send" actions. Tapping the mobile number opens a
 * PhoneMessagePop built with that number. The "call" action dials the mobile number and "send"
 * opens an SMS composer for it. Tapping the email opens a mail composer, and tapping the telephone
 * dials it directly.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.ease.EaseUser;
import com.quanotix.china.zhongjin.util.PermissionUtil;
import com.quanotix.china.zhongjin.util.Utils;
import com.quanotix.china.zhongjin.view.PhoneMessagePop;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AddressBookDetailActivity extends BaseActivity {

    @ViewInject(R.id.iv_nav_back)
    private ImageView back;
    @ViewInject(R.id.tv_nav_title)
    private TextView title;
    @ViewInject(R.id.tv_ab_name)
    private TextView tv_ab_name;
    @ViewInject(R.id.tv_ab_oname)
    private TextView tv_ab_oname;
    @ViewInject(R.id.tv_ab_post)
    private TextView tv_ab_post;
    @ViewInject(R.id.tv_ab_phone)
    private TextView tv_ab_phone;
    @ViewInject(R.id.tv_ab_email)
    private TextView tv_ab_email;
    @ViewInject(R.id.tv_ab_tel)
    private TextView tv_ab_tel;
    @ViewInject(R.id.ll_ab_root)
    private LinearLayout ll_ab_root;
    private EaseUser user;
    private String name;
    /**
     * phone is read both by showPop and by the receiver, so the "call" and "send" actions target
     * the mobile number and never tel.
     */
    private String phone;
    private String oname;
    private String email;
    private String tel;
    private PopupWindow popupWindow;
    private BroadcastReceiver receiver;
    private LocalBroadcastManager localBroadcastManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_address_book_detail);
        ViewUtils.inject(this);
        title.setText("联系人详情");
    }

    @Override
    public void initData() {
        initReceiver();
            // Any exception while reading extras or filling views is swallowed, leaving the screen
            // with whatever text it had; a missing extra simply comes back as null.
            try {
                name=getIntent().getStringExtra("name");
                oname=getIntent().getStringExtra("oname");
                phone=getIntent().getStringExtra("phone");
                tel=getIntent().getStringExtra("tel");
                email=getIntent().getStringExtra("email");
                setValue();
            }catch (Exception ex){

            }
    }

    /**
     * Only non-empty values replace a view's text, so a null or empty extra leaves the layout's
     * default showing in that view.
     */
    private void setValue(){
        if(!TextUtils.isEmpty(name)){
            tv_ab_name.setText(name);
        }
        if(!TextUtils.isEmpty(oname)){
            tv_ab_oname.setText(oname);
        }
        if(!TextUtils.isEmpty(phone)){
            tv_ab_phone.setText(phone);
        }
        if(!TextUtils.isEmpty(email)){
            tv_ab_email.setText(email);
        }
        if(!TextUtils.isEmpty(tel)){
            tv_ab_tel.setText(tel);
        }
    }

    /**
     * The popup is centered over the root layout, and popupWindow keeps the reference returned by
     * initPop.
     */
    private void showPop() {
        PhoneMessagePop phoneMessagePop=new PhoneMessagePop(this,this,phone);
        popupWindow = phoneMessagePop.initPop();
        popupWindow.showAtLocation(ll_ab_root, Gravity.CENTER, 0, 0);
    }

    private void initReceiver() {
        localBroadcastManager= LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("call");
        intentFilter.addAction("send");
        receiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent!=null){
                    // On "call" the permission request is made and Utils.callPhone runs right
                    // after it in the same handler; "send" opens an smsto: URI so an SMS app
                    // starts with the number filled in.
                    switch (intent.getAction()){
                        case "call":
                            PermissionUtil.getInstance().requestCallPhonePermission(AddressBookDetailActivity.this,AddressBookDetailActivity.this);
                            Utils.callPhone(phone,AddressBookDetailActivity.this);
                            break;
                        case "send":
                            Intent smsIntent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:" + phone));
                            startActivity(smsIntent);
                            break;
                    }
                }
            }
        };
        localBroadcastManager.registerReceiver(receiver,intentFilter);
    }

    @OnClick({R.id.iv_nav_back,R.id.tv_ab_email,R.id.tv_ab_phone,R.id.tv_ab_tel})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nav_back:
                finish();
                break;
            case R.id.tv_ab_email:
                if(!TextUtils.isEmpty(email)) {
                    try{
                        // If no app handles the mailto: intent, startActivity throws
                        // ActivityNotFoundException, which is caught here so a toast appears in
                        // place of a crash.
                        Intent intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("mailto:" + email));
                        startActivity(intent);
                    }catch (Exception ex){
                        Toast.makeText(this, "没有发现邮件客户端", Toast.LENGTH_SHORT).show();
                        ex.printStackTrace();
                    }
                }
                break;
            case R.id.tv_ab_tel:
                // The landline path follows the same steps as the "call" broadcast: it requests
                // the call permission, then dials tel.
                if(!TextUtils.isEmpty(tel)){
                    PermissionUtil.getInstance().requestCallPhonePermission(this,this);
                    Utils.callPhone(tel,this);

                }
                break;
            case R.id.tv_ab_phone:
                if(!TextUtils.isEmpty(phone)){
                    showPop();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // localBroadcastManager is set only in initReceiver, so the null check covers the case
        // where initData never ran.
        if(localBroadcastManager!=null){
            localBroadcastManager.unregisterReceiver(receiver);
        }
    }
}
