/*
 * Forwards calls made through a dynamic proxy to a wrapped service object, rewriting or blocking
 * some of them by method name. invoke runs a fixed chain of name checks. Activity launches have
 * their first Intent filtered, WebViews are hooked on creation, and URLs are checked before
 * loading. Bluetooth lookup and location calls are cut off by switches, launcher queries move to a
 * key-specific category, and clipboard calls go to native code unless shareCut is 2.
 * queryLocalInterface on a clipboard binder returns a nested proxy; any other method passes
 * straight through.
 */
package com.garrorel.sandbox.jni;

import android.content.ClipData;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.sec.clipboard.data.ClipboardData;

import com.garrorel.core.policy.SandboxPolicy;
import com.garrorel.sandbox.policy.SandboxSwitches;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class HookHandler implements InvocationHandler {
    private static final String TAG = "HookHandler";
    /**
     * Target of every forwarded call: the asInterface result in the binder constructor, otherwise
     * the object given.
     */
    private Object mBase = null;
    /**
     * Set only by the name-based constructor, and only for the three names it knows; while null,
     * invoke skips the queryLocalInterface branch.
     */
    private Class<?> iinterface = null;
    /**
     * Stub class passed to the binder constructor when queryLocalInterface builds a nested proxy.
     */
    private Class<?> stub = null;


    /**
     * Wraps a raw binder by calling the stub class's static asInterface, so forwarded calls reach
     * the typed interface; any reflection failure becomes a RuntimeException and no handler is
     * built.
     */
    public HookHandler(IBinder base, Class<?> hookClass) {
        try {
            Method methodAsInterface = hookClass.getDeclaredMethod("asInterface", new Class[]{IBinder.class});
            mBase = methodAsInterface.invoke(null, new Object[]{base});
        } catch (Exception e) {
            throw new RuntimeException("hooked failed!");
        }
    }

    public HookHandler(Object base) {
        mBase = base;
    }

    /**
     * A null name, or any name other than clipboard, clipboardEx and notification, leaves both
     * classes null; a class missing on the device is only printed.
     */
    public HookHandler(Object base, String iface) {
        mBase = base;
        if (iface != null) {
            try {
                if (iface.equals("clipboard")) {
                    stub = Class.forName("android.content.IClipboard$Stub");
                    iinterface = Class.forName("android.content.IClipboard");
                } else if (iface.equals(H.CLIPBOARDEX_SERVICE)) {
                    stub = Class.forName("android.sec.clipboard.IClipboardService$Stub");
                    iinterface = Class.forName("android.sec.clipboard.IClipboardService");
                } else if (iface.equals("notification")) {
                    stub = Class.forName("android.app.INotificationManager$Stub");
                    iinterface = Class.forName("android.app.INotificationManager");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {

        Object result = null;
        try {
            // Matching uses a substring, so names such as startActivityAsUser also enter here.
            // Only the first Intent argument is filtered; if the sharing check returns null, the
            // launch is dropped and 0 is returned instead.
            if (method.getName().contains("startActivity")) {
                try {
                    for (int i = 0; i < args.length; i++) {
                        if (args[i] != null && args[i] instanceof Intent) {
                            args[i] = CoralPackageManager.fixedInstallApk((Intent) args[i]);
                            args[i] = CoralShare.checkActivityBundle((Intent) args[i]);
                            if (args[i] == null) {
                                return 0;
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    // A failure while filtering is only printed; the call still goes ahead with
                    // whatever args hold at that point.
                    e.printStackTrace();
                }
                result = method.invoke(mBase, args);
            } else if (method.getName().contains("createWebView")) {
                Object webView = method.invoke(mBase, args);

                Object result2 = H.JniHookWebView(webView);
                if (result2 != null) {
                    webView = result2;
                }

                result = webView;
            } else if (method.getName().contains("loadUrl") || method.getName().contains("loadDataWithBaseURL") || method.getName().contains("loadData") || method.getName().contains("postUrl")) {
                // The URL is taken as the first argument, cast to String; a URL rejected by
                // checkUrl returns null without reaching the WebView.
                if (CoralShare.checkUrl((String) args[0])) {
                    result = method.invoke(mBase, args);
                } else {
                    return null;
                }
            } else if (method.getName().contains("getService")) {
                // Only a lookup of bluetooth_manager is blocked, and only while Bluetooth is
                // disabled; every other service name passes through.
                if (!SandboxSwitches.isBluetoothEnabled() && (args[0] != null && args[0].equals("bluetooth_manager"))) {
                    return null;
                } else {
                    result = method.invoke(mBase, args);
                }
            } else if (method.getName().contains("getLastLocation") || method.getName().contains("requestLocationUpdates")) {
                // With location disabled, the call is not forwarded and returns null.
                if (!SandboxSwitches.isLocationEnabled()) {
                    result = null;
                } else {
                    result = method.invoke(mBase, args);
                }
            } else if (method.getName().contains("queryIntentActivities")) {
                if (args != null) {
                    // Rewrites the Intent in place, swapping LAUNCHER for a category built from
                    // the custom key; key K, for example, gives
                    // android.intent.category.K_LAUNCHER.
                    if(args[0].toString().contains("android.intent.category.LAUNCHER")){
                        String load = "android.intent.category." + SandboxPolicy.getCustomKey() + "_LAUNCHER";
                        ((Intent) args[0]).removeCategory("android.intent.category.LAUNCHER");
                        ((Intent) args[0]).addCategory(load);
                    }
                }
                result = method.invoke(mBase, args);
            } else if (method.getName().contains("queryLocalInterface") && iinterface != null) {

                // For the two clipboard interfaces, returns a new proxy that implements IBinder,
                // IInterface and the interface. Its handler wraps mBase, cast to IBinder, through
                // the stub's asInterface, so its calls pass through this same chain.
                if (iinterface.getName().equals("android.content.IClipboard") || iinterface.getName().equals("android.sec.clipboard.IClipboardService")) {
                    Class<?>[] classes = {IBinder.class, IInterface.class, iinterface};
                    result = Proxy.newProxyInstance(proxy.getClass().getClassLoader(), classes, new HookHandler((IBinder) mBase, stub));

                } else {
                    result = method.invoke(mBase, args);
                }
            } else if (method.getName().equals("setPrimaryClip")) {
                // For this and each clipboard method below, only a shareCut value of 2 forwards to
                // the real service; any other value answers from the matching native call.
                if (SandboxSwitches.getShareCut() == 2) {
                    result = method.invoke(mBase, args);
                } else {
                    result = H.JniSetPrimaryClip((ClipData) args[0]);
                }
            } else if (method.getName().equals("hasPrimaryClip")) {
                if (SandboxSwitches.getShareCut() == 2) {
                    result = method.invoke(mBase, args);
                } else {
                    result = H.JniHasPrimaryClip();
                }
            } else if (method.getName().equals("getPrimaryClip")) {
                if (SandboxSwitches.getShareCut() == 2) {
                    result = method.invoke(mBase, args);
                } else {
                    result = H.JniGetPrimaryClip();
                }
            } else if (method.getName().equals("SetClipboardData")) {
                if (SandboxSwitches.getShareCut() == 2) {
                    result = method.invoke(mBase, args);
                } else {
                    // In the vendor call the clip data is the second argument; GetClipboardData
                    // below takes an Integer index as its first.
                    result = H.JniSetClipboardData((ClipboardData) args[1]);
                }
            } else if (method.getName().equals("getDataSize")) {
                if (SandboxSwitches.getShareCut() == 2) {
                    result = method.invoke(mBase, args);
                } else {
                    result = H.JniGetDataSize();
                }
            } else if (method.getName().equals("GetClipboardData")) {
                if (SandboxSwitches.getShareCut() == 2) {
                    result = method.invoke(mBase, args);
                } else {
                    result = H.JniGetClipboardData((Integer) args[0]);
                }
            } else if (method.getName().equals("ShowUIClipboardData")) {
                if (SandboxSwitches.getShareCut() == 2) {
                    result = method.invoke(mBase, args);
                } else {
                    // Outside mode 2, this UI call is swallowed and returns null.
                    result = null;
                }
            } else if (method.getName().equals("hasClipboardText")) {
                if (SandboxSwitches.getShareCut() == 2) {
                    result = method.invoke(mBase, args);
                } else {
                    result = H.JniHasPrimaryClip();
                }
            } else {
                result = method.invoke(mBase, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Unwraps the reflected call's cause, so runtime exceptions and errors from the real
            // service reach the caller unchanged. Checked causes are rethrown as
            // InvocationTargetException, which the proxy reports as UndeclaredThrowableException
            // unless the interface method declares that type.
            Throwable cause = e instanceof InvocationTargetException ? ((InvocationTargetException) e).getCause() : e;
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw e instanceof InvocationTargetException ? (InvocationTargetException) e : new InvocationTargetException(e);
        }
        return result;
    }
}
