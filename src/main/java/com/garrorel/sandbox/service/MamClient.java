/*
 * Binds to a sandbox service located by an intent action, and uses the single connection to
 * request start permission and a list of host/port mappings. Each mapping is handed to H. If start
 * is refused, the bind fails or an exception is thrown, the app is stopped. The static
 * sandboxService is set when the connection arrives, and bindSandboxService checks it to skip
 * binding again. The register methods accept untyped objects, check their Android type, and run
 * H.runOnce on a matching activity, provider context or service.
 */
package com.garrorel.sandbox.service;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;

import com.garrorel.sandbox.jni.H;
import com.garrorel.sandbox.jni.Screenshot;

import java.util.ArrayList;
import java.util.List;

public class MamClient {
    private static final String TAG = "MamClient";
    /**
     * Sent as the client identifier in every request made from onServiceConnected.
     */
    private static String clientId = "CoralSandbox-APP";
    private static String appName = null;
    /**
     * Non-null once connected. Because explicitly unbinding does not trigger
     * onServiceDisconnected, the field stays set after the unbind at the end of
     * onServiceConnected.
     */
    private static ISandboxService sandboxService = null;

    /**
     * Must be called before the connection arrives, or the requests below carry a null app name.
     */
    public static void setAppName(String name) {
        Log.e(TAG, "setAppName: " + name);
        appName = name;
    }

    private static ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "MamService, onServiceDisconnected()");
            sandboxService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e(TAG, "MamService, onServiceConnected()");
            sandboxService = ISandboxService.Stub.asInterface(service);

            // The same input list, which is left empty, serves both requests. The output list
            // collects the values the service returns.
            int ret = 0;
            List<String> in_params = new ArrayList<String>();
            List<String> out_rets = new ArrayList<String>();
            try {
                ret = sandboxService.request(clientId, ActionCodes.ACTION_START, appName, in_params, out_rets);
                Log.e(TAG, "******* APP_IF_START ret: " + ret);
                // Only the exact value 1 counts as permission to start. Any other result stops the
                // app and skips the mapping request.
                if (ret != 1) {
                    H.getInstance().stopApp();
                    return;
                }

                // Clears whatever the start request wrote so that it is not parsed as a mapping
                // entry.
                out_rets.clear();
                ret = sandboxService.request(clientId, ActionCodes.ACTION_VPN_MAP, appName, in_params, out_rets);
                // A negative result is an error. Zero or a positive result means the list is read,
                // and an empty list adds nothing.
                if (ret < 0) {
                    Log.e(TAG, "Request VPN Map error.");
                } else {
                    if (out_rets.size() > 0) {
                        for (String vpnMapStr : out_rets) {
                            Log.d(TAG, "vpnMapStr: " + vpnMapStr);

                            // each entry is "<host>/<port>"
                            String[] pair = vpnMapStr.split("/");
                            if (pair.length == 2) {
                                H.getInstance().addSSLVPNMap(pair[0], Integer.parseInt(pair[1]));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "onServiceConnected(), Exception: " + e.getMessage());
                e.printStackTrace();
            }

            // Uses the context held by H rather than the one passed to bindSandboxService.
            // Failures are only printed.
            try {
                H.getInstance().getContext().unbindService(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public static void bindSandboxService(Context context) {
        Log.e(TAG, "mamBind()");
        // Returns at once if a connection was already obtained.
        if (sandboxService != null) return;

        try {
            String sandboxAction = "NationSkySandboxService";
            // Finds every service that handles the action, and only the first match's package is
            // bound.
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(new Intent(sandboxAction, null), 0);
            if ((resolveInfos != null) && (resolveInfos.size() != 0)) {
                String serviceName = resolveInfos.get(0).serviceInfo.packageName;
                Log.d(TAG, "Sandbox service package name: " + serviceName);
                Intent intent = new Intent();
                intent.setPackage(serviceName);
                intent.setAction(sandboxAction);
                boolean ret = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                // bindService returning false means the service could not be reached, so the app
                // is stopped.
                if (!ret) {
                    Log.d(TAG, "bind to Sandbox Service error.");
                    H.getInstance().stopApp();
                }
                Log.d(TAG, "mamBind finish");
            } else {
                // If no service is found, the method only logs and the app keeps running.
                Log.e(TAG, "Sandbox service not found.");
            }
        } catch (Exception e) {
            Log.e(TAG, "mamBind(), Exception: " + e.getMessage());
            e.printStackTrace();
			// Any exception during lookup or binding also stops the app.
			H.getInstance().stopApp();
        }
    }

    public static void registerActivity(final Object activity) {
        Log.i(TAG, "registerToSandboxService(), thread id: " + Thread.currentThread().getId());
        // Ignores null and anything that is not an Activity.
        if ((activity == null) || (!(activity instanceof Activity))) return;

        H.runOnce((Activity)activity);
        H.JniHookLocationManager((Activity)activity);

        // When screenshots are enabled the window flags are cleared, and otherwise they are added.
        if (Screenshot.isEnable()) {
            Screenshot.clearWindowFlags(activity);
        } else {
            Screenshot.addWindowFlags(activity);
        }
    }

    public static void registerProvider(Object provider) {
        Log.i(TAG, "registerProviderToSandbox(), thread id: " + Thread.currentThread().getId());
        // Ignores null and anything that is not a ContentProvider. A provider whose context is
        // still null is skipped without error.
        if (provider == null || !(provider instanceof ContentProvider)) {
            return;
        }
        try {
            ContentProvider cp = (ContentProvider)provider;
            Context context = cp.getContext();
            if (context != null) {
                H.runOnce(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void registerService(Object svc) {
        Log.i(TAG, "registerServiceToSandbox(), thread id: " + Thread.currentThread().getId());
        // Ignores null and anything that is not a Service.
        if (svc == null || !(svc instanceof Service)) return;

        try {
            Service service = (Service)svc;
            H.runOnce(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
