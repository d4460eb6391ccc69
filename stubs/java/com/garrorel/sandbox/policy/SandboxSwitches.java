/* Plain stand-in for the mobile sandbox SDK's SandboxSwitches: the policy switches, all on at first (share cut 2 = not restricted). */
package com.garrorel.sandbox.policy;

public class SandboxSwitches {
    private static int shareCut = 2;
    private static boolean cameraEnabled = true, micEnabled = true, bluetoothEnabled = true, locationEnabled = true;

    public static int getShareCut() {
        return shareCut;
    }

    public static void setShareCut(int value) {
        shareCut = value;
    }

    public static void setCameraEnabled(boolean enabled) {
        cameraEnabled = enabled;
    }

    public static void setMicEnabled(boolean enabled) {
        micEnabled = enabled;
    }

    public static boolean isBluetoothEnabled() {
        return bluetoothEnabled;
    }

    public static void setBluetoothEnabled(boolean enabled) {
        bluetoothEnabled = enabled;
    }

    public static boolean isLocationEnabled() {
        return locationEnabled;
    }

    public static void setLocationEnabled(boolean enabled) {
        locationEnabled = enabled;
    }
}
