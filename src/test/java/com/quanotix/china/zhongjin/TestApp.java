package com.quanotix.china.zhongjin;

import android.support.v4.content.LocalBroadcastManager;

import com.quanotix.china.zhongjin.util.LocalBroadcastUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * Robolectric uses this in place of App (the "Test" + application name convention). Robolectric
 * keeps one class loader for many tests, so App's static state would outlive the test that made
 * it: the database helper and broadcast managers (with their receivers) of an earlier application,
 * its session cookies and its lists. They are dropped before App starts.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        sqlHelper = null;
        readableDatabase = null;
        writableDatabase = null;
        cookieStore = null;
        LocalBroadcastUtil.localBroadcastManager = null;
        try {
            // the support library's own singleton, with the receivers of earlier tests' activities
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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
