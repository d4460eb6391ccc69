/* Plain stand-in for the mobile sandbox's ISandboxAppService AIDL interface, which SandboxAppService implements for the external sandbox app. */
package com.garrorel.sandbox.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;

public interface ISandboxAppService extends IInterface {
    int request(String clientPid, int action, List<String> in, List<String> out) throws RemoteException;

    abstract class Stub extends android.os.Binder implements ISandboxAppService {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
