/*
 * Lazily creates one shared LocalBroadcastManager from App.context and sends Intents through it,
 * so broadcasts reach only receivers registered with that manager.
 */
package com.quanotix.china.zhongjin.util;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.quanotix.china.zhongjin.App;

/**
 * 发送本地广播工具类
 */
public class LocalBroadcastUtil {
    public static LocalBroadcastManager localBroadcastManager;

    public static LocalBroadcastManager getInstance(){
        // The first call creates the manager and later calls reuse it. The check is not
        // synchronized.
        if(localBroadcastManager == null){
            localBroadcastManager = LocalBroadcastManager.getInstance(App.context);
        }
        return localBroadcastManager;
    }

    public static void send(Intent intent){
        LocalBroadcastUtil.getInstance().sendBroadcast(intent);
    }
}
