package com.quanotix.china.zhongjin;

import android.support.v4.content.LocalBroadcastManager;

import com.quanotix.china.zhongjin.util.LocalBroadcastUtil;
import com.quanotix.china.zhongjin.util.SqlUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * Robolectric uses this in place of App (the "Test" + application name convention). Robolectric
 * keeps one class loader for many tests, so App's static state would outlive the test that made
 * it: the database helper, SqlUtil and broadcast managers of an earlier application (with the
 * receivers of its activities), its session cookies and its lists. They are dropped before App
 * starts. This application also stands for the device when the app exits: App.getInstance()
 * returns it, and exit() closes the screens and records the exit instead of ending the test's JVM
 * with System.exit.
 */
public class TestApp extends App {
    public static boolean exited;

    @Override
    public void exit() {
        for (android.app.Activity activity : getActivitis()) {
            activity.finish();
        }
        exited = true;
    }

    @Override
    public void onCreate() {
        exited = false;
        try {
            Field instance = App.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, this);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        sqlHelper = null;
        readableDatabase = null;
        writableDatabase = null;
        cookieStore = null;
        LocalBroadcastUtil.localBroadcastManager = null;
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        SqlUtil.instance = null;
        isRootFolder = true; // the cloud's flags, as App starts them
        onBackPressed = multiSelect = isDownloading = receive = isUploading = false;
        downloadId = uploadId = "";
        transferPager = pagerPosition = 0;
        for (Field f : App.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) continue;
            try {
                f.setAccessible(true);
                Object value = f.get(null);
                if (value instanceof Collection) ((Collection<?>) value).clear();
                if (value instanceof Map) ((Map<?, ?>) value).clear();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        super.onCreate();
    }
}
