/*
 * Lets the user set, change or check a gesture unlock pattern, depending on the Intent extra
 * "flag". With "set" and no stored pattern, the user draws a new pattern twice and it is saved
 * under "gesture_pass". If a pattern is already stored, the old one must be drawn first, followed
 * by the same two-draw step. With "main", the drawing is compared with the stored pattern, and a
 * match starts ReloginService and Relogin before closing. More than three wrong drawings in either
 * check remove the stored pattern, set "gesture_state" to "0" and open LoginActivity.
 */
package com.quanotix.china.zhongjin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.service.ReloginService;
import com.quanotix.china.zhongjin.util.Relogin;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.quanotix.china.zhongjin.view.GesturePasswordView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 设置手势解锁图案Activity
 */
public class SetGestureActivity extends Activity {

    @ViewInject(R.id.btn_gesture_exit)
    private Button btn_gesture_exit;
    @ViewInject(R.id.view_gesture)
    private GesturePasswordView view_gesture;
    @ViewInject(R.id.tv_set_gesture_warn)
    private TextView tv_set_gesture_warn;
    @ViewInject(R.id.tv_gesture_forget)
    private TextView tv_gesture_forget;

    /**
     * Becomes true only after the old pattern has been matched; it changes nothing but the success
     * toast.
     */
    private boolean changingPattern; // 是否正在修改手势密码
    /**
     * When true, each drawing is collected for the new pattern instead of being checked against
     * gesture_pass.
     */
    private boolean settingNewPattern;// 是否正在设置新手势密码
    /**
     * Read once in onCreate and null when nothing is stored; it is not refreshed after a new
     * pattern is saved, because the screen closes at that point.
     */
    private String gesture_pass;//保存在本地的手势密码
    /**
     * Holds the first drawing of a new pattern; while it is empty, the next valid drawing is
     * stored here instead of compared.
     */
    private String tempPass;
    /**
     * Counts wrong drawings across the whole screen; the fourth wrong drawing makes it 4, which is
     * greater than 3, so logout follows.
     */
    private int wrongCount;
    /**
     * Must be "set" or "main" for the listener to do anything beyond the length check.
     */
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_gesture);
        ViewUtils.inject(this);
        try {
            flag = getIntent().getStringExtra("flag");
        } catch (Exception e) {

        }
        // Defaults to null, so the TextUtils.isEmpty check below treats a missing pattern and an
        // empty one alike.
        gesture_pass = SharedPreferencesUtil.getStringData(getApplicationContext(), "gesture_pass", null);
        if (flag.equals("set")) {
            if (TextUtils.isEmpty(gesture_pass)) {
                settingNewPattern = true;
            } else {
                settingNewPattern = false;
                tv_set_gesture_warn.setText("请绘制旧图案");
            }
        } else if (flag.equals("main")) {
            // The unlock screen hides the exit button and offers the forget link, which leads to
            // login instead.
            btn_gesture_exit.setVisibility(View.GONE);
            tv_gesture_forget.setVisibility(View.VISIBLE);
            tv_set_gesture_warn.setText("请绘制解锁图案");
        }

        view_gesture.setOnDrawFinishedListener(new GesturePasswordView.OnDrawFinishedListener() {
            @Override
            public void onDrawFinished(String password) {
                LogUtils.e("password length:" + password.length());
                // Drawings shorter than 8 characters are rejected without counting as a wrong
                // attempt and without changing any state.
                if (password.length() < 8) {
                    tv_set_gesture_warn.setText("至少要连接4个点，请重试");
                } else {
                    if (flag.equals("set")) {
                        if (settingNewPattern) {
                            if (TextUtils.isEmpty(tempPass)) {
                                tv_set_gesture_warn.setText("请再次绘制");
                                tempPass = password;
                                refreshView();
                            } else if (tempPass.equals(password)) {
                                if (changingPattern) {
                                    Toast.makeText(getApplicationContext(), "手势图案修改成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), "解锁图案绘制成功", Toast.LENGTH_SHORT).show();
                                }
                                SharedPreferencesUtil.saveStringData(getApplicationContext(), "gesture_pass", password);
                                finish();
                            } else {
                                tv_set_gesture_warn.setText("两次绘制的图案不一样，请重新绘制");
                                refreshView();
                            }
                        } else {
                            // Verifying the old pattern; a match switches into new-pattern mode,
                            // with tempPass still empty for the first new drawing.
                            if (gesture_pass.equals(password)) {
                                tv_set_gesture_warn.setText("请绘制新图案");
                                refreshView();
                                settingNewPattern = true;
                                changingPattern = true;
                            } else {
                                tv_set_gesture_warn.setText("旧图案错误，请重试");
                                wrongCount++;
                                // For example, the third wrong drawing leaves wrongCount at 3 and
                                // just resets the view, while the fourth makes it 4 and triggers
                                // the logout.
                                if (wrongCount > 3) {
                                    Toast.makeText(getApplicationContext(), "错误次数太多，请重新登录", Toast.LENGTH_SHORT).show();
                                    SharedPreferencesUtil.removeStringData(getApplicationContext(), "gesture_pass");
                                    SharedPreferencesUtil.saveStringData(getApplicationContext(), "gesture_state", "0");
                                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    refreshView();
                                }
                            }
                        }
                    } else if (flag.equals("main")) {
                        // Follows the same limit of more than three wrong drawings as changing a
                        // pattern; a success starts ReloginService and calls Relogin.init before
                        // closing.
                        if (gesture_pass.equals(password)) {
                            Intent intent = new Intent(getApplicationContext(), ReloginService.class);
                            startService(intent);
                            Relogin relogin = new Relogin(getApplicationContext());
                            relogin.init();
                            finish();
                        } else {
                            wrongCount++;
                            tv_set_gesture_warn.setText("图案错误，请重试");
                            if (wrongCount > 3) {
                                Toast.makeText(getApplicationContext(), "错误次数太多，请重新登录", Toast.LENGTH_SHORT).show();
                                SharedPreferencesUtil.removeStringData(getApplicationContext(), "gesture_pass");
                                SharedPreferencesUtil.saveStringData(getApplicationContext(), "gesture_state", "0");
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                refreshView();
                            }
                        }
                    }
                }
            }
        });
    }

    @OnClick({R.id.btn_gesture_exit, R.id.tv_gesture_forget})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_gesture_exit:
                finish();
                break;
            case R.id.tv_gesture_forget:
                // initDB is called before writableDatabase is used. Forgetting clears the
                // user_info table and removes both gesture keys, whereas the wrong-count path sets
                // gesture_state to "0" instead of removing it.
                App.initDB();
                App.writableDatabase.execSQL("delete from user_info");
                SharedPreferencesUtil.removeStringData(getApplicationContext(), "gesture_pass");
                SharedPreferencesUtil.removeStringData(getApplicationContext(), "gesture_state");
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 刷新界面
     */
    private void refreshView() {
        // The 300 ms delay leaves the finished drawing or the error visible briefly before the
        // points are cleared and the view is redrawn.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view_gesture.resetPointState();
                view_gesture.postInvalidate();
            }
        }, 300);
    }

    @Override
    public void onBackPressed() {
        // The default handling finishes this screen first; only in the unlock case is the App exit
        // routine called afterwards.
        super.onBackPressed();
        if (flag.equals("main")) {
            App.getInstance().exit();
        }
    }
}
