/* Stand-in for xUtils 2's LogUtils: writes to android.util.Log under the tag "xUtils". */
package com.lidroid.xutils.util;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {}

    public static void d(String msg) {
        Log.d("xUtils", msg);
    }

    public static void e(String msg) {
        Log.e("xUtils", msg);
    }
}
