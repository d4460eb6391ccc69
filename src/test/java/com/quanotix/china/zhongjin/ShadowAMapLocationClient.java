package com.quanotix.china.zhongjin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the device for AMap location in tests: no fix can come under Robolectric (it needs AMap's
 * server and the radios), so startLocation hands the registered listener a fix at ADDRESS, on the
 * main thread as AMap does.
 */
@Implements(AMapLocationClient.class)
public class ShadowAMapLocationClient {
    public static final String ADDRESS = "上海市浦东新区世纪大道100号";

    private AMapLocationListener listener;

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setLocationOption(AMapLocationClientOption option) {
    }

    @Implementation
    protected void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void startLocation() {
        AMapLocation fix = new AMapLocation("lbs");
        fix.setErrorCode(0);
        fix.setAddress(ADDRESS);
        new Handler(Looper.getMainLooper()).post(() -> listener.onLocationChanged(fix));
    }
}
