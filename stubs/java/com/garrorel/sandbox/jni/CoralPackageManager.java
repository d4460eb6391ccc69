/* Plain stand-in for the mobile sandbox SDK's CoralPackageManager (see CoralShare): intents pass unchanged. */
package com.garrorel.sandbox.jni;

import android.content.Intent;

public class CoralPackageManager {
    public static Intent fixedInstallApk(Intent intent) {
        return intent;
    }
}
