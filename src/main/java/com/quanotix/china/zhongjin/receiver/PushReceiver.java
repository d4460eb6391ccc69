/*
 * Receives Baidu push callbacks, stores the channel id on bind and only logs or ignores most other
 * callbacks. When a notification is clicked, it parses the custom content JSON into a PushBean and
 * saves its id, business code and action name in shared preferences. It then routes on the stored
 * "bg" and "gesture_pass" values: to the gesture screen, to a relogin check, or to a detail screen
 * picked by business code. The "channelid" it saves is the value UpdateLoginStateService later
 * sends as the device id.
 */
package com.quanotix.china.zhongjin.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.quanotix.china.zhongjin.activity.ApproveDetailActivity;
import com.quanotix.china.zhongjin.activity.MeetingDetailActivity;
import com.quanotix.china.zhongjin.activity.SetGestureActivity;
import com.quanotix.china.zhongjin.bean.PushBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.Relogin;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

/**
 * 百度云推送接收类，重写方法来处理运行结果
 */
public class PushReceiver extends PushMessageReceiver {
    /**
     * Shared by every branch of onNotificationClicked and holds the last intent launched; no other
     * method reads it.
     */
    private Intent intent;

    /**
     * 百度推送绑定的响应结果，保存 channelId
     */
    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        LogUtils.e("onBind:" + errorCode + "--" + appid + "--" + userId + "--" + channelId + "--" + requestId);
        // A null or empty channel id leaves any previously saved value in place rather than
        // overwriting it.
        if (!TextUtils.isEmpty(channelId)) {
            SharedPreferencesUtil.saveStringData(context.getApplicationContext(), "channelid", channelId);
        }
    }

    /**
     * 百度推送解绑定的响应结果
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        LogUtils.e("onUnbind:" + errorCode + "--" + requestId);
    }

    /**
     * 百度推送设置Tag的响应结果
     */
    @Override
    public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {

    }

    /**
     * 百度推送删除Tag的响应结果
     */
    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {

    }

    /**
     * 百度推送查询Tag的响应结果
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {

    }

    /**
     * 百度推送接收服务器"透传"消息
     */
    @Override
    public void onMessage(Context context, String message, String customContentString) {
        LogUtils.e("onMessage:" + message + "--" + customContentString);
    }

    /**
     * 百度推送"通知"点击事件
     */
    @Override
    public void onNotificationClicked(Context context, String title, String description,
                                      String customContentString) {
        LogUtils.e("onNotificationClicked:" + title + "--" + description + "--" + customContentString);
        // Both values default to null, so a missing key counts as empty in the routing checks
        // below.
        String bg = SharedPreferencesUtil.getStringData(context, "bg", null);
        String gesture_pass = SharedPreferencesUtil.getStringData(context, "gesture_pass", null);
        if (!TextUtils.isEmpty(customContentString)) {
            // The custom content is expected to be JSON matching PushBean; businessCode drives
            // both the skip check and the switch.
            PushBean pushBean = GsonUtil.jsonToBean(customContentString, PushBean.class);
            // loginOut、pwdupdate 类型的推送不处理跳转
            if (!"loginOut".equals(pushBean.businessCode) && !"pwdupdate".equals(pushBean.businessCode)) {
                // These three values are saved before routing because the gesture and relogin
                // paths carry none of them in an intent, so preferences are the only place this
                // method keeps them.
                SharedPreferencesUtil.saveStringData(context, "pushid", pushBean.id);
                SharedPreferencesUtil.saveStringData(context, "pushobject", pushBean.businessCode);
                SharedPreferencesUtil.saveStringData(context, "actionName", pushBean.actionName);
                LogUtils.e("bg:" + bg);
                // Routing: bg and gesture_pass both set goes to SetGestureActivity with flag
                // "main"; bg set with gesture_pass empty runs Relogin; bg empty opens a detail
                // screen whatever gesture_pass holds.
                if (!TextUtils.isEmpty(bg) && !TextUtils.isEmpty(gesture_pass)) {
                    intent = new Intent(context, SetGestureActivity.class);
                    intent.putExtra("flag", "main");
                    // A broadcast receiver's context is not an activity, so starting an activity
                    // from it needs FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (!TextUtils.isEmpty(bg) && TextUtils.isEmpty(gesture_pass)) {
                    // 检测登录
                    new Relogin(context).init();
                } else {
                    // String switch; any code other than "01", "02" or "03" matches no case and
                    // the click does nothing further.
                    switch (pushBean.businessCode) {
                        // "01" opens the approval detail with flag "0", passing the id and action
                        // name from the push.
                        case "01":
                            intent = new Intent(context.getApplicationContext(), ApproveDetailActivity.class);
                            intent.putExtra("id", pushBean.id);
                            intent.putExtra("flag", "0");
                            intent.putExtra("actionName", pushBean.actionName);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.getApplicationContext().startActivity(intent);
                            break;
                        case "02":
                            // The default is "", so a missing company code takes the toast branch
                            // instead of opening the detail.
                            String companyCode = SharedPreferencesUtil.getStringData(context, "companyCode", "");
                            // 仅 ds 公司在移动端打开详情，其他提示到PC端处理
                            if ("ds".equals(companyCode)) {
                                intent = new Intent(context.getApplicationContext(), ApproveDetailActivity.class);
                                intent.putExtra("id", pushBean.id);
                                intent.putExtra("flag", "0");
                                intent.putExtra("actionName", pushBean.actionName);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.getApplicationContext().startActivity(intent);
                            } else {
                                Toast.makeText(context, "请到PC端处理", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        // "03" opens the meeting detail and passes only the id.
                        case "03":
                            intent = new Intent(context.getApplicationContext(), MeetingDetailActivity.class);
                            intent.putExtra("id", pushBean.id);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.getApplicationContext().startActivity(intent);
                            break;
                    }
                }
            }
        }
    }

    /**
     * 百度推送"通知到达"的结果
     */
    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContentString) {
        // Arrival is only logged; routing happens only when the notification is clicked.
        LogUtils.e("onNotificationArrived:" + title + "--" + description + "--" + customContentString);
    }
}
