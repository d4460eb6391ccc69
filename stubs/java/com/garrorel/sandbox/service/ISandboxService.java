/*
 * Plain stand-in for the mobile sandbox's ISandboxService AIDL interface (the external sandbox
 * app's service, not rebuilt here): the binder it hands over is used as the interface when it is
 * one; nothing else answers.
 */
package com.garrorel.sandbox.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;

public interface ISandboxService extends IInterface {
    int request(String clientId, int action, String appName, List<String> in, List<String> out) throws RemoteException;

    abstract class Stub extends android.os.Binder implements ISandboxService {
        public static ISandboxService asInterface(IBinder binder) {
            return binder instanceof ISandboxService ? (ISandboxService) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
