/*
 * Logs the user out once too much time has passed since the last recorded touch. It compares the
 * "touchtime" timestamp in shared preferences with the current time. If the gap is longer than
 * fifteen minutes, it clears stored login data, stops push delivery, opens the login screen and
 * exits the app. IntentService runs onHandleIntent on a worker thread, so each start request is
 * handled in turn.
 */
package com.quanotix.china.zhongjin.service

import android.app.IntentService
import android.content.Intent
import android.os.IBinder

import com.baidu.android.pushservice.PushManager
import com.quanotix.china.zhongjin.App
import com.quanotix.china.zhongjin.activity.LoginActivity
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil
import com.quanotix.china.zhongjin.util.SqlUtil

class CommandService:IntentService("command") {
    override fun onHandleIntent(intent: Intent?) {
        var temptime=System.currentTimeMillis().toString()
        // The default is the current time, so a missing "touchtime" gives a gap near zero and no
        // logout; a stored value that is not a number makes toLong throw.
        var s= SharedPreferencesUtil.getStringData(applicationContext,"touchtime",temptime).toLong()
        var e=System.currentTimeMillis()
        var flag=true;
        // Log out after 15 minutes without interaction
        if ((e-s)>15*60*1000) flag=true else flag=false
        if (flag) {
            var sqlUtil= SqlUtil(applicationContext)
            sqlUtil.clearLoginInfo()
            PushManager.stopWork(applicationContext)
            var i = Intent(applicationContext, LoginActivity::class.java)
            // The activity is started from a service context, not an activity, so it needs
            // NEW_TASK.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(i)
            App.getInstance().exit()
        }

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
         super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
