/*
 * Plain stand-in for the mobile sandbox SDK's policy broadcasts (see SandboxBroadcastReceiver):
 * each sets its switch from the broadcast's extra, named as the switch's file in H.start
 * ("shareCut", "enableCamera"...). Turning the network on or off is the native library's part and
 * is not rebuilt.
 */
package com.garrorel.sandbox.policy;

import android.content.Intent;

public class SandboxPolicy {
    public static void onShareCut(Intent intent) {
        SandboxSwitches.setShareCut(intent.getIntExtra("shareCut", SandboxSwitches.getShareCut()));
    }

    public static void onEnableNetwork(Intent intent) {}

    public static void onEnableCamera(Intent intent) {
        SandboxSwitches.setCameraEnabled(intent.getBooleanExtra("enableCamera", true));
    }

    public static void onEnableMic(Intent intent) {
        SandboxSwitches.setMicEnabled(intent.getBooleanExtra("enableMic", true));
    }

    public static void onEnableBluetooth(Intent intent) {
        SandboxSwitches.setBluetoothEnabled(intent.getBooleanExtra("enableBluetooth", true));
    }

    public static void onEnableLocation(Intent intent) {
        SandboxSwitches.setLocationEnabled(intent.getBooleanExtra("enableLocation", true));
    }
}
