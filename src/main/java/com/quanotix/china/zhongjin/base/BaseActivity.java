/*
 * Base screen that activities extend. On creation it registers with App, drops the title bar, then
 * calls the subclass's initView and initData in that order. On each resume it sets App.APPHOST
 * from the stored "hostip" value, or falls back to Config.URL and stores it. Each dispatched touch
 * saves the current time under "touchtime".
 */
package com.quanotix.china.zhongjin.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Window;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.util.Config;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;

public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		// Android only accepts this before content is added. initView runs after it, so subclasses
		// may set their content view there.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String hostip = SharedPreferencesUtil.getStringData(getApplicationContext(), "hostip", null);
		// Missing and empty values are both treated as unset. A stored "" or null leads to
		// Config.URL, which is saved so later resumes read it back.
		if(!TextUtils.isEmpty(hostip)){
			App.APPHOST = hostip;
		}else{
			App.APPHOST = Config.URL;
			SharedPreferencesUtil.saveStringData(getApplicationContext(), "hostip", Config.URL);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Remember the time of the last user interaction
		SharedPreferencesUtil.saveStringData(getApplicationContext(), "touchtime", System.currentTimeMillis()+"");
		// The touch is still passed on, so views receive it and the normal dispatch result is
		// returned.
		return super.dispatchTouchEvent(ev);
	}

	public abstract void initView();

	public abstract void initData();

}
