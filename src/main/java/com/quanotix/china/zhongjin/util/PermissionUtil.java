/*
 * Process-wide singleton that checks and requests Android runtime permissions and shows a Toast
 * when a request is refused. Each request method first calls checkPermission, which also stores
 * the application context. Only when a permission is missing does it call
 * ActivityCompat.requestPermissions with the matching code from PermissionString. The system
 * delivers the result to the Activity, so onRequestPermissionsResult here runs only when that
 * result is passed on to this instance. It then uses the stored context for the Toast.
 */
package com.quanotix.china.zhongjin.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

public class PermissionUtil implements ActivityCompat.OnRequestPermissionsResultCallback {
    private Context context;
    /**
     * Created on first getInstance call and shared afterwards. The check is not synchronized.
     */
    public static PermissionUtil instance;
    private Activity activity;

    public static PermissionUtil getInstance() {
        if (instance == null)
            instance = new PermissionUtil();
        return instance;
    }

    /**
     * 检查权限
     * @param context Activity
     * @param permissions 权限
     */
    public boolean checkPermission(Context context, String[] permissions) {
        // The Toast in onRequestPermissionsResult uses this stored context, so checkPermission
        // must have run before a result is handled. Every request method here calls it first.
        this.context = context.getApplicationContext();
        boolean b = true;
        for (String permission:permissions){
            // Stops at the first permission that is not granted. For example, with LOCATION where
            // coarse is granted and fine is not, the method returns false.
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED){
                b = false;
                break;
            }
        }
        return b;
    }

    /**
     * 申请权限
     * @param activity 请求申请权限的的Activity
     * @param permissions 权限String数组
     * @param code 请求码
     */
    public void requestPermission(Activity activity, String[] permissions, int code){
        ActivityCompat.requestPermissions(activity, permissions, code);
    }
    /**
     * 校验permission
     * @param grantResults 授权结果，为空时返回false
     * @return true:全部已授权
     */
    public static boolean vertifyPermission(int[] grantResults){
        boolean b = false;
        // An empty grantResults array, as delivered when a request is interrupted, yields false
        // and so counts as refused.
        if (grantResults.length >= 1){
            b = true;
            for (int result : grantResults){
                if (result!= PackageManager.PERMISSION_GRANTED){
                    b = false;
                    break;
                }
            }
        }
        return b;
    }

    /**
     * 检查版本
     * @return true:低于6.0
     */
    private boolean checkVersion(){
        return Build.VERSION.SDK_INT < 23;
    }


    /**
     * 请求定位权限
     */
    public void requestLocationPermission(Context context, Activity activity) {
        // When either location permission is missing, both are requested again under
        // LOCATION_CODE.
        if (!checkPermission(context, PermissionString.LOCATION)){
            requestPermission(activity, PermissionString.LOCATION, PermissionString.LOCATION_CODE);
        }
    }
    /**
     * 请求打电话权限
     */
    public void requestCallPhonePermission(Context context, Activity activity) {
        if (!checkPermission(context, PermissionString.CALL_PHONE)){
            requestPermission(activity, PermissionString.CALL_PHONE, PermissionString.CALL_PHONE_CODE);
        }
    }
    /**
     * 请求系统悬浮窗权限
     */
    public void requestSystemAlertPermission(Context context, Activity activity) {
        // Kept until the result callback runs.
        this.activity = activity;
        if (!checkPermission(context, PermissionString.SYSTEM_ALERT)){
            requestPermission(activity, PermissionString.SYSTEM_ALERT, PermissionString.SYSTEM_ALERT_CODE);
        }
    }
    /**
     * 请求摄像头权限
     */
    public void requestCameraPermission(Context context, Activity activity) {
        this.activity = activity;
        if (!checkPermission(context, PermissionString.CAMERA)){
            requestPermission(activity, PermissionString.CAMERA, PermissionString.CAMERA_CODE);
        }
    }

    /**
     * 请求存储权限
     */
    public void requestResPermission(Context context, Activity activity) {
        this.activity = activity;
        if (!checkPermission(context, PermissionString.RES)){
            requestPermission(activity, PermissionString.RES, PermissionString.RES_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The stored activity is released first, whatever request code arrived.
        activity = null;
        // A request code not listed below matches no case and shows nothing.
        switch (requestCode){
            case PermissionString.LOCATION_CODE:
                if (!vertifyPermission(grantResults))
                    Toast.makeText(context, "获取权限被拒绝", Toast.LENGTH_SHORT).show();
                break;
            case PermissionString.CALL_PHONE_CODE:
                if (!vertifyPermission(grantResults))
                    Toast.makeText(context, "获取权限被拒绝", Toast.LENGTH_SHORT).show();
                break;
            case PermissionString.SYSTEM_ALERT_CODE:
                // A denial here shows a Toast like the other cases.
                if (!vertifyPermission(grantResults))
                    Toast.makeText(context, "获取权限被拒绝", Toast.LENGTH_SHORT).show();
                break;
            case PermissionString.CAMERA_CODE:
                // As in the other cases, one refused permission in grantResults is enough to show
                // the Toast.
                if (!vertifyPermission(grantResults))
                    Toast.makeText(context, "获取权限被拒绝", Toast.LENGTH_SHORT).show();
                break;
            case PermissionString.RES_CODE:
                if (!vertifyPermission(grantResults))
                    Toast.makeText(context, "获取权限被拒绝", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
