/*
 * Keeps a process-wide screenshot switch, allowed by default, and applies it to activities by
 * setting or clearing FLAG_SECURE on their window; the switch is set at start from a file or later
 * by broadcast, and read on each activity resume.
 */
package com.garrorel.sandbox.jni;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.WindowManager;

public class Screenshot {

    private static final String TAG = "Screenshot";
    private static boolean mEnableScreenshot = true;

    public static void addWindowFlags(Object o) {
        if (o instanceof Activity) {
            try {
                Activity activity = (Activity) o;
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void broadcastReceiverCallback(Intent intent) {
        // A broadcast without this extra counts as allowing screenshots.
        boolean enable = intent.getBooleanExtra("enableScreenshot", true);
        Log.d(TAG, "broadcastReceiverCallback: " + enable);
        setEnable(enable);
    }

    public static void clearWindowFlags(Object o) {
        if (o instanceof  Activity) {
            try {
                Activity activity = (Activity) o;
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isEnable() {
        return mEnableScreenshot;
    }

    public static void setEnable(boolean enable) {
        mEnableScreenshot = enable;
    }
}
