/*
 * Shows short toasts on the given looper's thread for message codes posted to it, with a fixed
 * text for each known code and a general one for any other; the sandbox context is used, so
 * H.runOnce must have run first.
 */
package com.garrorel.sandbox.jni;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

public class ShareHandler extends Handler {
    public ShareHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        // The base Handler's handleMessage does nothing, so calling it first changes nothing.
        super.handleMessage(msg);
        // Codes without a case, 10003 among them, fall to the default text.
        switch (msg.what) {
            case 10001:
                Toast.makeText(H.getInstance().getContext(), "未发现匹配的沙箱内应用", Toast.LENGTH_SHORT).show();
                break;
            case 10002:
                Toast.makeText(H.getInstance().getContext(), "不支持新浪微博SSO登录分享", Toast.LENGTH_SHORT).show();
                break;
            case 10004:
                Toast.makeText(H.getInstance().getContext(), "策略禁止数据分享", Toast.LENGTH_SHORT).show();
                break;
            case 10005:
                Toast.makeText(H.getInstance().getContext(), "策略禁止摄像头", Toast.LENGTH_SHORT).show();
                break;
            case 10006:
                Toast.makeText(H.getInstance().getContext(), "策略禁止蓝牙", Toast.LENGTH_SHORT).show();
                break;
            case 10007:
                Toast.makeText(H.getInstance().getContext(), "策略禁止麦克风", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(H.getInstance().getContext(), "策略禁止", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
