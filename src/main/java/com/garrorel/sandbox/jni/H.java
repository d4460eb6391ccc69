/*
 * Sets up an in-process sandbox around the host app. runOnce runs once per process: it registers
 * activity callbacks, installs native hooks on the location and package managers, creates the
 * single H instance, calls start, hooks the clipboard services and Java, then binds to the sandbox
 * service. start reads the current user from an encoded file under the external-storage sandbox
 * root and passes device and user identity to the native JniMain. It then loads per-app switch
 * files (clipboard, network, camera, sharing, mic, Bluetooth, screenshot, location) and registers
 * a receiver for matching broadcasts. The static mInstance and its context are shared state that
 * other classes read through getInstance.
 */
package com.garrorel.sandbox.jni;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.sec.clipboard.data.ClipboardData;
import android.util.Log;

import com.garrorel.core.policy.SandboxPolicy;
import com.garrorel.sandbox.policy.SandboxSwitches;
import com.garrorel.sandbox.service.MamClient;
import com.garrorel.sandbox.service.SandboxBroadcastReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the process-wide sandbox context. Every native method below is resolved from the library
 * loaded in the static initializer, so none can run before class initialization has loaded it.
 */
public class H {
    private static final String TAG = "H";
    private Context mContext = null;

    /**
     * Service name passed to JniHookServiceManager by hookClipboardExManager; HookHandler matches
     * it to pick the vendor clipboard stub and interface.
     */
    public final static String CLIPBOARDEX_SERVICE = "clipboardEx";

    static {
        // Runs on first use of H; if the library cannot be loaded, class initialization fails with
        // an error and no native call here is usable.
        System.loadLibrary("as");
    }

    /**
     * Native sandbox initialization; start treats a negative return as fatal and exits the process
     * with that value.
     */
    public static native int JniMain(String deviceId, String app_id, String user_seed, String sdcard, String user_id);

    public static native int JniGetDataSize();

    public static native boolean JniSetClipboardData(ClipboardData paramClipboardData);

    public static native int JniUpdateSDK(Context android_ctx);

    public static native boolean JniHasPrimaryClip();

    public static native ClipData JniGetPrimaryClip();

    public static native ClipboardData JniGetClipboardData(int paramInt);

    /**
     * Takes 1 or 0; start converts the boolean text of the enableNetwork file into this int.
     */
    public static native int JniEnableNetwork(int enable);
    
    public static native int JniEnableCamera(int enable);

    public static native int JniEnableMic(int enable);

    public static native List<String> JniGetCreatedFiles(String str);

    public static native int JniSetPrimaryClip(ClipData paramClipData);

    public static native boolean JniGetClipboardService(Context paramContext, ServiceConnection paramServiceConnection);

    public static native boolean JniGetClipboardExService(Context paramContext, ServiceConnection paramServiceConnection);

    public static native String JniGetCoralFileName(String filepath);

    /**
     * Native VPN map, reached through addSSLVPNMap, delSSLVPNMap and clearSSLVPNMap.
     */
    public static native int JniAddVPNMap(String ip,int port);
    public static native int JniDelVPNMap(String ip);
    public static native int JniClearVPNMap();

    /**
     * Encode and decode pair; start uses the encoder to build the folder and file names of the
     * current-user file, and the decoder on that file's contents.
     */
    public static native String JniEncryptLXB64(String data);

    public static native String JniDecryptLXB64(String data);

    /**
     * Called with "clipboard" and "clipboardEx" by the two hook helpers below.
     */
    public static native void JniHookServiceManager(String serviceName);

    public static native String JniGetDeviceId(Context ctx);

    public static native void JniHookLocationManager(Context ctx);

    public static native void JniHookPackageManager(Context ctx);

    public static native void JniDeleteGlobalRef();

    public static native void JniHookJava();

    public static native void JniSetClipboardShare(int status);

    public static native int JniHookClipboard(Context context);

    /**
     * HookHandler passes each WebView returned by a createWebView call here and keeps the original
     * when this returns null.
     */
    public static native Object JniHookWebView(Object paramObject);

    public static native void JniHookBluetoothService();

    public static native int JniCreateFile(String filepath);

    public static native int JniRemoveFile(String filepath, String sdcard);

    public static native int JniDecrypt(String filepath, String sdcard);

    public static native int JniDeleteAllFiles();

    public static native int JniDeleteGarbageFiles();

    public static native int JniTest();

    /**
     * Depends on runOnce having created the instance; before that getInstance returns null and
     * this throws NullPointerException.
     */
    public static String getApkPath() {
        return H.getInstance().getContext().getApplicationInfo().sourceDir;
    }

    private static String mCoralFS = null;

    /**
     * Built on the first call and cached for the process, so the custom key is read only once; the
     * result has the form <external storage>/.coralSandboxFS/<key>.
     */
    public static String getCoralFS() {
        if (mCoralFS == null) {
            mCoralFS = Environment.getExternalStorageDirectory() + "/.coralSandboxFS/" + SandboxPolicy.getCustomKey();
        }
        return mCoralFS;
    }


    private static H mInstance = null;

    /**
     * Returns null until runOnce has created the instance; ShareHandler and getApkPath call it
     * without a null check.
     */
    public static synchronized H getInstance() {
        return mInstance;
    }

    /**
     * Order matters: the native clipboard hook runs first, then the standard and the vendor
     * service hooks. An exception in any step skips the remaining steps and is only logged, so
     * startup continues.
     */
    private static void hookClipboard(Context context) {
        try {
            Log.d(TAG, "hookClipboard");
            JniHookClipboard(context);
            hookClipboardManager();
            hookClipboardExManager();
        } catch (Exception e) {
            Log.e("Clipboard", "JniHookClipboard exception");
            e.printStackTrace();
        }
    }

    // android.sec.clipboard.IClipboardService$Stub
    public static void hookClipboardExManager() {
        // The vendor clipboard stub exists only on some devices; probing for it by name means the
        // clipboardEx hook is skipped, not attempted, where the class is absent.
        try {
            Class.forName("android.sec.clipboard.IClipboardService$Stub");
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "Not found android.sec.clipboard.IClipboardService$Stub");
            return;
        }
        JniHookServiceManager("clipboardEx");  // hook android.sec.clipboard.IClipboardService

    }

    // android.content.IClipboard$Stub
    public static void hookClipboardManager() {
        JniHookServiceManager("clipboard");
    }


    /**
     * Returns the whole file decoded as UTF-8, or null on any failure such as a missing file.
     * Callers in start treat null as no value: the default user, or the setting left unchanged.
     */
    private synchronized String readCoralFile(String fileName){
        try {
            File f = new File(fileName);
            FileInputStream in = new FileInputStream(f);
            try {
                byte[] data = new byte[in.available()];
                in.read(data);
                return new String(data,"UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Read coral file Exception: " + e.getMessage());
        }
        return null;
    }

    /**
     * Reached only when runOnce is given the Application itself; any other Context skips these
     * callbacks.
     */
    private static void registerActivityLifecycle(Application app) {
        if (app != null) {
            Log.i(TAG, "registerActivityLifecycle(), " + app.getClass().getName());
            app.registerActivityLifecycleCallbacks(
                    new Application.ActivityLifecycleCallbacks() {
                        @Override
                        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                            // Each newly created activity is reported to the MAM client.
                            MamClient.registerActivity(activity);
                        }

                        @Override
                        public void onActivityStarted(Activity activity) {

                        }

                        @Override
                        public void onActivityResumed(Activity activity) {
                            // Checked on every resume, so a screenshot switch changed by broadcast
                            // takes effect when an activity next comes to the front: enabled
                            // clears FLAG_SECURE, disabled sets it.
                            if (Screenshot.isEnable()) {
                                Screenshot.clearWindowFlags(activity);
                            } else {
                                Screenshot.addWindowFlags(activity);
                            }
                        }

                        @Override
                        public void onActivityPaused(Activity activity) {
                        }

                        @Override
                        public void onActivityStopped(Activity activity) {
                        }

                        @Override
                        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {
                        }
                    }
            );
        }
    }

    /**
     * Synchronized and guarded by mInstance, so repeated calls return the first instance and
     * ignore the context they pass.
     */
    public static synchronized H runOnce(Context context) {
        if (mInstance == null) {
            Log.i(TAG, "runOnce(), package: com.garrorel.sandboxImpl.jni.H");
            // The Application check uses the context as passed, before it is replaced by the
            // application context below.
            if (context instanceof Application) {
                registerActivityLifecycle((Application) context);
            }
            Context context2 = context.getApplicationContext();
            if (context2 != null) {
                context = context2;
            }
            // The location and package manager hooks go in before the instance exists. start must
            // come after setContext because it does nothing while mContext is null.
            JniHookLocationManager(context);
            JniHookPackageManager(context);
            mInstance = new H();
            mInstance.setContext(context);
            // Fixed seed handed through start to JniMain as user_seed.
            mInstance.start("1234");      //初始化
            // The clipboard and Java hooks are installed after start, so native initialization has
            // already run with the user read from storage.
            hookClipboard(context);
            JniHookJava();
            MamClient.setAppName(context.getPackageName());
            MamClient.bindSandboxService(context);
        }

        return mInstance;
    }


    //设置沙箱环境的running context
    private void setContext(Context context) {
        this.mContext = context;
    }

    //获取沙箱环境的running context
    public Context getContext() {
        return this.mContext;
    }

    /**
     * Does nothing if no context has been set.
     */
    public void start(String seed) {
        if (mContext != null) {
            String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            String sdcard = Environment.getExternalStorageDirectory().toString();
            String app_id = mContext.getPackageName();
            String key = SandboxPolicy.getCustomKey();
            // Both path segments are encoded with JniEncryptLXB64, so the file sits in an encoded
            // folder under the sandbox root rather than under a readable "sandbox" name.
            String curUserFilePath = sdcard + "/.coralSandboxFS/" + JniEncryptLXB64("sandbox") + "/" + JniEncryptLXB64("current_user");
            Log.d(TAG, "currentUserFile:" + curUserFilePath);
            String curUser = readCoralFile(curUserFilePath);
            // A missing or unreadable file gives the default public_user.
            if (curUser != null ) {
                curUser = JniDecryptLXB64(curUser);
            } else {
                curUser = "public_user";
            }
            // The user name is one folder under .coralSandboxFS; a name that would lead out of it
            // counts as no user.
            if (curUser != null && (curUser.contains("/") || curUser.equals(".."))) {
                curUser = "public_user";
            }
            // 安全沙箱环境初始化
            int x = JniMain(deviceId, app_id, seed, sdcard, curUser);
            // A negative native result ends the process with that exit status; zero or a positive
            // value continues.
            if (x < 0) {
                Log.e(TAG, "JniMain error, " + x);
                System.exit(x);
            }

            Log.i(TAG, "deviceId:" + deviceId);
            Log.i(TAG, "packageName: " + app_id);
            Log.i(TAG, "sdcardDir: " + sdcard);
            Log.i(TAG, "current user: " + curUser);
            Log.i(TAG, "current customKey: " + key);
            // Every switch file below lives in this folder; for example, user public_user and
            // package com.example.app give …/.coralSandboxFS/public_user/com.example.app/shareCut.
            String baseDir = sdcard + "/.coralSandboxFS/" + curUser + "/" + app_id;

            //设置剪切板权限
            String fileName = baseDir + "/shareCut";
            String content = readCoralFile(fileName);
            if (content != null) {
                try {
                    // The value is trimmed, so a trailing newline such as "2\n" still parses; a
                    // non-numeric value leaves the shareCut switch unchanged.
                    SandboxSwitches.setShareCut(Integer.parseInt(content.trim()));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Invalid shareCut value: " + e.getMessage());
                }
            }

            //设置联网权限
            fileName = baseDir + "/enableNetwork";
            content = readCoralFile(fileName);
            if (content != null) {
                // Boolean.parseBoolean returns true only for the exact text "true" in any letter
                // case, with no surrounding whitespace; any other content sends 0.
                JniEnableNetwork(Boolean.parseBoolean(content)? 1 : 0);
            }

            //设置摄像头开关
            fileName = baseDir + "/enableCamera";
            content = readCoralFile(fileName);
            if (content != null) {
                SandboxSwitches.setCameraEnabled(Boolean.parseBoolean(content));
            }
            
            //设置文件分享权限
            fileName = baseDir + "/shareFile";
            content = readCoralFile(fileName);
            if (content != null) {
                try {
                    // A one-character file holds only the mode number. Otherwise the format is
                    // mode|list: "1|com.a,com.b" gives mode 1 and the list [com.a, com.b]. Any
                    // parse failure, including a missing bar, falls back to mode 2.
                    if (content.length() == 1) {
                        CoralShare.setEnableShare(Integer.parseInt(content));
                    } else {
                        String[] tmps = content.split("\\|");
                        CoralShare.setEnableShare(Integer.parseInt(tmps[0]), Arrays.asList(tmps[1].split(",")));
                    }
                } catch (Exception e) {
                    CoralShare.setEnableShare(2);
                    e.printStackTrace();
                }
            }

            //设置Mic开关
            fileName = baseDir + "/enableMic";
            content = readCoralFile(fileName);
            if (content != null) {
                SandboxSwitches.setMicEnabled(Boolean.parseBoolean(content));
            }

            //设置蓝牙开关
            fileName = baseDir + "/enableBluetooth";
            content = readCoralFile(fileName);
            if (content != null) {
                SandboxSwitches.setBluetoothEnabled(Boolean.parseBoolean(content));
            }

            //设置截图开关
            fileName = baseDir + "/enableScreenshot";
            content = readCoralFile(fileName);
            if (content != null) {
                Screenshot.setEnable(Boolean.parseBoolean(content));
            }

            //设置定位开关
            fileName = baseDir + "/enableLocation";
            content = readCoralFile(fileName);
            if (content != null) {
                SandboxSwitches.setLocationEnabled(Boolean.parseBoolean(content));
            }

            // register broadcast receiver
            BroadcastReceiver br = new SandboxBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.garrorel.sandbox.action.SHARE_CUT." + app_id);
            filter.addAction("com.garrorel.sandbox.action.ENABLE_NETWORK." + app_id);
            filter.addAction("com.garrorel.sandbox.action.ENABLE_CAMERA." + app_id);
            filter.addAction("com.garrorel.sandbox.action.ENABLE_SHARE_DATA." + app_id);
            filter.addAction("com.garrorel.sandbox.action.ENABLE_MIC." + app_id);
            filter.addAction("com.garrorel.sandbox.action.ENABLE_BLUETOOTH." + app_id);
            filter.addAction("com.garrorel.sandbox.action.ENABLE_SCREENSHOT." + app_id);
            filter.addAction("com.garrorel.sandbox.action.ENABLE_LOCATION." + app_id);
            mContext.registerReceiver(br, filter);
        }
    }


    /**
     * Thin wrappers that return the native result codes unchanged.
     */
    public int addSSLVPNMap(String target, int targetport) {
        return JniAddVPNMap(target, targetport);
    }

    public int delSSLVPNMap(String target) {
        return JniDelVPNMap(target);
    }

    public int clearSSLVPNMap() {
        return JniClearVPNMap();
    }

    public int deleteAllFiles(){
        return JniDeleteAllFiles();
    }

    //程序退出：停止本应用各进程中运行的服务，然后结束进程
    public int stopApp()
    {
        Log.i(TAG, "stopApp()");
        String packageName = mContext.getPackageName();
        int ret = 0;
        ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : mServiceList) {
            // Matches the main process or a ':'-suffixed one such as com.example.app:remote;
            // adding the ':' keeps a package like com.example.app2 from matching.
            if (info.process.equals(packageName) || info.process.startsWith(packageName + ":")) {
                try {
                    Intent intent = new Intent();
                    ComponentName cn = info.service;
                    intent.setComponent(cn);
                    mContext.stopService(intent);
                } catch (Exception e) {
                    Log.e(TAG, "Stop service exception: " + e.getMessage());
                    e.printStackTrace();
                    ret = -1;
                }
            }
        }

        ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(mContext.getPackageName());

        System.exit(0);
        return ret;
    }
}
