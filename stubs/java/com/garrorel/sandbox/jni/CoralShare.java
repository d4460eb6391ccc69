/*
 * Plain stand-in for the mobile sandbox SDK's CoralShare (a device-level sandbox host, not rebuilt
 * here; used only in environment 5). It keeps the share setting it is given and lets every intent
 * and URL through.
 */
package com.garrorel.sandbox.jni;

import android.content.Intent;
import java.util.List;

public class CoralShare {
    private static int enableShare = 2;

    public static void setEnableShare(int enable) {
        enableShare = enable;
    }

    public static void setEnableShare(int enable, List<String> packages) {
        enableShare = enable;
    }

    public static void broadcastReceiverCallback(Intent intent) {
        enableShare = intent.getIntExtra("enableShare", enableShare);
    }

    public static void broadcastReceiverOpenInCallback(Intent intent) {}

    public static Intent checkActivityBundle(Intent intent) {
        return intent;
    }

    public static boolean checkUrl(String url) {
        return true;
    }
}
