/*
 * Runs as a bound service that answers ISandboxAppService requests by looking up a handler for the
 * action code. onCreate builds the handler map, keyed by the decimal string of each code, for
 * three codes: removing all data, deleting garbage files, and exiting. The binder returns -1 for
 * an unknown code or when a handler throws, and otherwise returns the handler's result. The exit
 * handler stops the SDK, stops the service and terminates the process.
 */
package com.garrorel.sandbox.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.garrorel.sandbox.appsdk.AppSdk;
import com.garrorel.sandbox.jni.H;

import java.util.HashMap;
import java.util.List;

public class SandboxAppService extends Service {
    private static final String TAG = "SandboxAppService";
    /**
     * Null until onCreate fills it. The binder reads it on each request.
     */
    private HashMap<String, ActionHandler> actions = null;

    /**
     * Returns the SDK's stop result, or 0 if stop throws.
     */
    private synchronized int stopSdk() {
        int ret = 0;
        try {
            ret = AppSdk.getInstance().stop(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Calls stop twice, discards the first result and returns the second.
     */
    private synchronized int stopSdkTwice() {
        stopSdk();
        return stopSdk();
    }

    private final ISandboxAppService.Stub binder = new ISandboxAppService.Stub() {
        @Override
        public int request(String clientPid, int action, List<String> in, List<String> out) {
            Log.i(TAG, "SandboxAppService, Receive request, action: " + action);

            int ret = 0;

            // The key is the string form of the code, so action 218 looks up "218".
            ActionHandler handler = actions.get(String.valueOf(action));
            if (handler == null) {
                Log.i(TAG, "Action not found, " + action);
                ret = -1;
            } else {
                try {
                    ret = handler.execute(in, out);
                } catch (Exception e) {
                    Log.i(TAG, "Exception: " + e.getMessage());
                    e.printStackTrace();
                    ret = -1;
                }
            }
            return ret;
        }
    };

    private interface ActionHandler {
        int execute(List<String> in, List<String> out);
    }

    private class StopServiceAction implements ActionHandler {
        @Override
        public int execute(List<String> in, List<String> out) {
            // Once System.exit runs the process ends, so the return below is never reached.
            stopSdkTwice();
            SandboxAppService.this.stopSelf();
            System.exit(0);
            return 0;
        }
    }

    private class RemoveDataAction implements ActionHandler {
        @Override
        public int execute(List<String> in, List<String> out) {
            Log.d(TAG, "RemoveDataAction(),************** ");
            AppSdk.getInstance().removeDataAll();
            return 0;
        }
    }

    private class RemoveGarbageDataAction implements ActionHandler {
        @Override
        public int execute(List<String> in, List<String> out) {
            Log.i(TAG, "RemoveGarbageDataAction, stop app first.");
            // Unlike the other handlers, this one calls the native layer directly rather than
            // going through AppSdk.
            H.JniDeleteGarbageFiles();
            return 0;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "SandboxAppService.onBind()");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "SandboxAppService.onCreate()");

        H.runOnce(getApplicationContext());

        actions = new HashMap<String, ActionHandler>();
        actions.put(String.valueOf(ActionCodes.ACTION_REMOVE_DATA), new RemoveDataAction());
        actions.put(String.valueOf(ActionCodes.ACTION_REMOVE_GARBAGE), new RemoveGarbageDataAction());
        actions.put(String.valueOf(ActionCodes.ACTION_EXIT), new StopServiceAction());
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "SandboxAppService.onDestroy()");
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "SandboxAppService.onUnbind()");
        // Returning true asks the system to call onRebind when clients bind again.
        return true;
    }
}
