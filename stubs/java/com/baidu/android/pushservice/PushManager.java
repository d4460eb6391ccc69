/*
 * Plain stand-in for the Baidu push SDK's PushManager (an outside push service, not served by a
 * registry and not rebuilt here): starting, resuming and stopping push work do nothing, and no
 * message is ever delivered.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    public static void startWork(Context context, int loginType, String apiKey) {}

    public static void resumeWork(Context context) {}

    public static void stopWork(Context context) {}
}
