/*
 * onBind returns null and no other callback is overridden, so the service is only started and
 * stopped and does no work of its own.
 */
package com.quanotix.china.zhongjin.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 后台重新登录期间保持运行的服务：手势解锁后启动，Relogin 登录结束（成功或失败）后停止，
 * 使应用在重新登录的请求完成前不被当作空进程回收
 */
public class ReloginService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
