/*
 * Plain stand-in for the mobile sandbox SDK's AppSdk (part of a device-level sandbox host that is
 * not rebuilt here; the app uses it only in environment 5). Nothing is started or stored.
 */
package com.garrorel.sandbox.appsdk;

import android.content.Context;

public class AppSdk {
    private static final AppSdk INSTANCE = new AppSdk();

    public static AppSdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey, String mamCode, AppSdkCallback callback) {}

    public int stop(Context context) {
        return 0;
    }

    public void removeDataAll() {}
}
