/* Plain stand-in for the mobile sandbox SDK's AppSdkCallback (see AppSdk). */
package com.garrorel.sandbox.appsdk;

public interface AppSdkCallback {
    int callback(int errorCode, String errorDesc, Object obj);
}
