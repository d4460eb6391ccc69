/*
 * Dispatches broadcasts whose action is a fixed prefix followed by this app's package name. Each
 * recognized action is passed, with its intent, to a SandboxPolicy, CoralShare or Screenshot
 * handler. Suffixing the package name means a receiver acts only on broadcasts aimed at its own
 * app. Actions that match none of the branches are ignored.
 */
package com.garrorel.sandbox.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garrorel.sandbox.jni.CoralShare;
import com.garrorel.sandbox.jni.Screenshot;
import com.garrorel.sandbox.policy.SandboxPolicy;

public class SandboxBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "SBBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // For example, for package "a.b" the share-cut action must equal
        // "com.garrorel.sandbox.action.SHARE_CUT.a.b" exactly.
        String packageName = context.getPackageName();
        Log.i(TAG, "packageName: " + packageName);
        if (intent.getAction().equals("com.garrorel.sandbox.action.SHARE_CUT." + packageName)){
            Log.i(TAG, "com.garrorel.sandbox.action.SHARE_CUT");
            SandboxPolicy.onShareCut(intent);
        } else if (intent.getAction().equals("com.garrorel.sandbox.action.ENABLE_NETWORK." + packageName)) {
            // 打开关闭网络
            Log.i(TAG, "com.garrorel.sandbox.action.ENABLE_NETWORK");
            SandboxPolicy.onEnableNetwork(intent);
        } else if (intent.getAction().equals("com.garrorel.sandbox.action.ENABLE_CAMERA." + packageName)) {
            // 打开关闭照相机
            Log.i(TAG, "com.garrorel.sandbox.action.ENABLE_CAMERA");
            SandboxPolicy.onEnableCamera(intent);
        } else if (intent.getAction().equals("com.garrorel.sandbox.action.ENABLE_SHARE_DATA." + packageName)) {
            // 打开关闭数据共享
            Log.i(TAG, "com.garrorel.sandbox.action.ENABLE_SHARE_DATA");
            // The SHARE_DATA and SHARE actions both pass their whole intent to this same callback.
            CoralShare.broadcastReceiverCallback(intent);
        } else if (intent.getAction().equals("com.garrorel.sandbox.action.ENABLE_MIC." + packageName)) {
            // 打开关闭麦克风
            Log.i(TAG, "com.garrorel.sandbox.action.ENABLE_MIC");
            SandboxPolicy.onEnableMic(intent);
        } else if (intent.getAction().equals("com.garrorel.sandbox.action.ENABLE_SHARE." + packageName)) {
            // 打开关闭分享
            Log.i(TAG, "com.garrorel.sandbox.action.ENABLE_SHARE");
            CoralShare.broadcastReceiverCallback(intent);
        } else if (intent.getAction().equals("com.garrorel.sandbox.action.ENABLE_BLUETOOTH." + packageName)) {
            // 打开关闭蓝牙
            SandboxPolicy.onEnableBluetooth(intent);
        } else if (intent.getAction().equals("com.garrorel.sandbox.action.ENABLE_OPENIN." + packageName)) {
            // 打开关闭OpenIn
            Log.i(TAG, "com.garrorel.sandbox.action.ENABLE_OPENIN");
            // The OpenIn action uses a separate CoralShare callback from the share actions.
            CoralShare.broadcastReceiverOpenInCallback(intent);
        } else if (intent.getAction().equals("com.garrorel.sandbox.action.ENABLE_SCREENSHOT." + packageName)) {
            // Screenshot applies the policy carried in the intent.
            Screenshot.broadcastReceiverCallback(intent);
        } else if (intent.getAction().equals("com.garrorel.sandbox.action.ENABLE_LOCATION." + packageName)) {
            // 打开关闭定位
            SandboxPolicy.onEnableLocation(intent);
        }
    }
}
