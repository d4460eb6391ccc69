/*
 * Initializes app-wide services at process start. The environment value is saved under "env" and
 * passed to Config, then push, crash reporting, the channel manager and the database are started,
 * and the sandbox SDK is initialized only when the environment equals 5. A large set of public
 * static fields holds state shared across screens. A lifecycle callback counts started activities
 * and sets or clears a "bg" flag in shared preferences. An activity list kept on the instance
 * returned by getInstance supports finishing every screen and exiting.
 */
package com.quanotix.china.zhongjin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import com.baidu.android.pushservice.PushManager;
import com.garrorel.sandbox.appsdk.AppSdk;
import com.garrorel.sandbox.appsdk.AppSdkCallback;
import com.quanotix.china.zhongjin.adapter.InformAdapter;
import com.quanotix.china.zhongjin.bean.EnterpriseCloudListBean;
import com.quanotix.china.zhongjin.bean.InformDepartmentBean;
import com.quanotix.china.zhongjin.bean.InformUserBean;
import com.quanotix.china.zhongjin.util.ChannelManager;
import com.quanotix.china.zhongjin.util.Config;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.quanotix.china.zhongjin.util.SqlHelper;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;

public class App extends Application {
	/**
	 * Set at the start of onCreate. initDB and other code that runs later read it.
	 */
	public static Context context;
	public static String APPHOST = "";
	public static String IMG_PATH;
	public static String path = "";
	public static CookieStore cookieStore = null;
	public static WebView webView;
	public static Runnable updateRunnable;
	public static boolean selectMode = false;
	public static Handler updateHandler;
	public static List<String> list = new ArrayList<String>();
	public static List<String> idsList = new ArrayList<String>();
	public static List<String[]> listString = new ArrayList<String[]>();
	/**
	 * The value -1 marks that no position has been chosen.
	 */
	public static int position = -1;
	public static int current;
	public static String commentStr;
	public static String str;
	public static String errorCode;
	public static String message;
	public static boolean buttonsExpanded = false;
	public static boolean flagB = false;
	public static Map<String, Integer> informMap = new HashMap<String, Integer>(); 
	public static boolean isOpenVote = false;
	public static int addSignOrder = 1; // 排序方式
	public static String channelId = "";
	public static List<InformUserBean> userList = new ArrayList<InformUserBean>(); 
	public static List<EnterpriseCloudListBean.Data> etList = new ArrayList<EnterpriseCloudListBean.Data>();
	public static boolean editChannel = false;
	public static boolean isRoomAdmin=false;
	public static boolean searchStatus=false;
	
	public static boolean isRootFolder=true; //是否是根目录，和文件管理有关
	public static List<String> folderNameList=new ArrayList<String>();
	public static List<String> folderIds=new ArrayList<String>();
	public static boolean onBackPressed=false ;//是否按过返回键
	public static boolean multiSelect=false;
	public static String downloadId="";
	public static boolean isDownloading=false;
	public static List<String> downloadList=new ArrayList<String>();
	public static boolean receive = false;//是否是接受到的文件，true表示是接受到的
	public static List<String> uploadList=new ArrayList<String>();
	public static boolean isUploading=false;
	public static String uploadId="";
	public static int id1=-1;
	public static int id2=-1;
	public static int transferPager=0;
	public static int pagerPosition=0;
	public static boolean uploadFromCamera=false;
	public static  boolean searchDriver=false;
	public static boolean mulSlt=false;
	public static String btnText="";
	public static String bookId;
	public static String processPath;
	/**
	 * Holds activities in the order addActivity receives them. exit and exitExcept walk this list.
	 */
	private List<Activity> activities = new LinkedList<Activity>();
	private static App instance;
	public static SqlHelper sqlHelper;
	public static SQLiteDatabase readableDatabase;
	public static SQLiteDatabase writableDatabase;
	public static List<InformDepartmentBean> infoList;
	public static InformAdapter informAdapter;
	public static String chooseFolderId;
	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		registerActivityLifecycleCallbacks(backgroundCallbacks);
		// Saved as the string "2" under "env" before Config.init receives the same value.
		int environment = 2;
		SharedPreferencesUtil.saveStringData(context, "env", String.valueOf(environment));
		Config.init(environment);

		// Baidu Push
		PushManager.startWork(getApplicationContext(), 0, Config.KEY_PUSH);

		// 腾讯 bugly
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		
		// Runs after Config.init, so it sees the configured environment.
		ChannelManager.getInstance().init(context);
		
		// Opens the database handles during startup, after context has been set.
		initDB();
		if (environment == 5) {
			LogUtils.e("HENGFENG_SDK init");
			String appkey = "NationSkySandbox";
			String mamcode = "YOUR_ENCRYPT_KEY";
			AppSdk.getInstance().init(context, appkey, mamcode, new AppSdkCallback() {
				@Override
				public int callback(int errorCode, String errorDesc, Object obj) {
					return 0;
				}
			});
		}
	}

	/**
	 * 应用退到后台（没有已启动的界面）时记下 "bg"（推送点击据此先重新登录），回到前台时清除；
	 * 从应用启动起计数，登录界面在主界面之后的 onStop 也算在内
	 */
	private ActivityLifecycleCallbacks backgroundCallbacks = new ActivityLifecycleCallbacks() {
		// Holds the number of activities currently started. For example, A starts (1), B starts
		// (2), A stops (1) and B stops (0), so "bg" is saved only on the last stop.
		private int started;

		@Override
		public void onActivityStarted(Activity activity) {
			// The transition from 0 to 1 clears the flag.
			if (started++ == 0) {
				SharedPreferencesUtil.removeStringData(getApplicationContext(), "bg");
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			// The transition from 1 to 0 sets the flag.
			if (--started == 0) {
				SharedPreferencesUtil.saveStringData(getApplicationContext(), "bg", "1");
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	};

	/**
	 * Can be called repeatedly. It creates the helper once and replaces a database handle only
	 * when it is null or closed.
	 */
	public static void initDB() {
		if (null == sqlHelper){
			sqlHelper = new SqlHelper(context);
		}
		if (readableDatabase == null || !readableDatabase.isOpen()){
			readableDatabase = sqlHelper.getReadableDatabase();
		}
		if (writableDatabase == null || !writableDatabase.isOpen()){
			writableDatabase = sqlHelper.getWritableDatabase();
		}
	}
	/**
	 * Creates the App with its constructor on the first call and returns that same object
	 * afterwards.
	 */
	public static App getInstance() {
		if (instance == null) {
			instance = new App();
		}
		return instance;
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		activities.add(activity);
	}
    /**
     * Returns the live list rather than a copy.
     */
    public List<Activity> getActivitis(){
    	return activities;
    }
	// 遍历所有Activity并finish
	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// finish only asks each activity to close, and the process is terminated right after.
		System.exit(0);
	}
	
	public void exitExcept(Activity act) {
		for (Activity activity : activities) {
			// Compares by reference and skips only that exact activity, though the process still
			// exits afterwards.
			if(act!=activity){
				activity.finish();
			}
		}
		System.exit(0);
	}
}
