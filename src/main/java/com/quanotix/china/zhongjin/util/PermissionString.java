/*
 * Groups the permission arrays for each kind of request with the request code that PermissionUtil
 * uses for that request.
 */
package com.quanotix.china.zhongjin.util;

import android.Manifest;

/**
 * 各个请求需要的权限列表
 */
public class PermissionString {
    /**
     * Both location permissions are checked together, so checkPermission returns true only when
     * coarse and fine are each granted.
     */
    public static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    public static final String[] CALL_PHONE = {Manifest.permission.CALL_PHONE};
    public static final String[] SYSTEM_ALERT = {Manifest.permission.SYSTEM_ALERT_WINDOW};
    public static final String[] CAMERA = {Manifest.permission.CAMERA};
    public static final String[] RES = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * PermissionUtil's result callback switches on these codes, so each must stay distinct and
     * match the array requested with it.
     */
    public static final int LOCATION_CODE = 1;
    public static final int CALL_PHONE_CODE = 2;
    public static final int SYSTEM_ALERT_CODE = 3;
    public static final int CAMERA_CODE = 4;
    public static final int RES_CODE = 5;
}
