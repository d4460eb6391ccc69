/*
 * Settings screen for gesture lock. The switch stores "gesture_state" as "1" or "0" in shared
 * preferences. Turning it off, or opening the screen while it is off, also removes "gesture_pass".
 * The button opens SetGestureActivity with flag "set". onResume relabels the button as draw or
 * change depending on whether a gesture_pass is stored, so the label is current after returning
 * from that screen.
 */
package com.quanotix.china.zhongjin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class GestureActivity extends Activity{

    @ViewInject(R.id.iv_back)
    private ImageView nav_back;
    @ViewInject(R.id.tv_title)
    private TextView nav_title;
    @ViewInject(R.id.switch_gesture)
    private Switch switch_gesture;
    @ViewInject(R.id.btn_set_gesture)
    private Button btn_set_gesture;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gesture);
        ViewUtils.inject(this);
        nav_title.setText("手势密码锁定");
        // The default is null, so a missing value and "0" are both treated as off.
        String gesture_state=SharedPreferencesUtil.getStringData(getApplicationContext(),"gesture_state",null);
        if (!TextUtils.isEmpty(gesture_state)&&gesture_state.equals("1")){
            // The switch is set before its listener is attached, so restoring the saved state
            // writes nothing back.
            switch_gesture.setChecked(true);
            btn_set_gesture.setVisibility(View.VISIBLE);
            btn_set_gesture.setText("绘制手势密码");
        }else {
            switch_gesture.setChecked(false);
            btn_set_gesture.setVisibility(View.GONE);
            // Opening the screen with the lock off clears any stored pattern.
            SharedPreferencesUtil.removeStringData(getApplicationContext(),"gesture_pass");
        }
        switch_gesture.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                LogUtils.e("isChecked:"+b);
                // Turning the lock on only saves the state. A pattern is stored only through the
                // button.
                if (b){
                    btn_set_gesture.setVisibility(View.VISIBLE);
                    SharedPreferencesUtil.saveStringData(getApplicationContext(),"gesture_state","1");
                }else {
                    btn_set_gesture.setVisibility(View.GONE);
                    SharedPreferencesUtil.saveStringData(getApplicationContext(),"gesture_state","0");
                    SharedPreferencesUtil.removeStringData(getApplicationContext(),"gesture_pass");
                    // The label goes back to draw because the stored pattern was just removed.
                    btn_set_gesture.setText("绘制手势密码");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // onResume runs after onCreate and again on return from SetGestureActivity, so this label
        // replaces the one set in onCreate.
        super.onResume();
        String gesture_pass=SharedPreferencesUtil.getStringData(getApplicationContext(),"gesture_pass",null);
        if (TextUtils.isEmpty(gesture_pass)){
            btn_set_gesture.setText("绘制手势密码");
        }else {
            btn_set_gesture.setText("修改手势密码");
        }
    }

    @OnClick({R.id.iv_back,R.id.btn_set_gesture})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_set_gesture:
                Intent intent=new Intent(getApplicationContext(),SetGestureActivity.class);
                // flag "set" is passed to SetGestureActivity.
                intent.putExtra("flag","set");
                startActivity(intent);
                break;
        }
    }

}
