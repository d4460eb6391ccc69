/*
 * Checks that policy broadcasts change which service lookups pass through HookHandler and whether
 * screenshots are allowed. Before any broadcast, a lookup through the proxy returns the underlying
 * result. After the Bluetooth switch is turned off, the Bluetooth lookup returns null while wifi
 * still passes. After the screenshot switch is turned off, Screenshot reports disabled. Both
 * switches are static, so the finally block resets them and later tests start from the enabled
 * state.
 */
package com.garrorel.sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.garrorel.sandbox.jni.HookHandler;
import com.garrorel.sandbox.jni.Screenshot;
import com.garrorel.sandbox.policy.SandboxSwitches;
import com.garrorel.sandbox.service.SandboxBroadcastReceiver;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The sandbox runs only in environment 5, on a device with its native library and host app; what
 * runs on the JVM is the policy broadcasts' handling and the hooks that read the switches.
 */
@RunWith(RobolectricTestRunner.class)
public class SandboxTest {

    /**
     * A one-method interface for the proxy to implement, so HookHandler can be driven without a
     * device service registry.
     */
    public interface ServiceManager {
        Object getService(String name);
    }

    @Test
    public void policyBroadcastsSwitchWhatTheHooksLetThrough() {
        Context app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        // Prefixing "binder:" to the name makes a pass-through result easy to tell apart from a
        // blocked null.
        ServiceManager real = name -> "binder:" + name;
        ServiceManager hooked = (ServiceManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ServiceManager.class}, new HookHandler(real));
        SandboxBroadcastReceiver receiver = new SandboxBroadcastReceiver();
        try {
            assertEquals("binder:bluetooth_manager", hooked.getService("bluetooth_manager"));
            // The action ends with the app's package name, so the receiver handles it as a policy
            // for this app.
            receiver.onReceive(app, new Intent("com.garrorel.sandbox.action.ENABLE_BLUETOOTH." + pkg)
                    .putExtra("enableBluetooth", false));
            assertNull(hooked.getService("bluetooth_manager"));
            // Only Bluetooth is blocked; other services such as wifi keep passing through.
            assertEquals("binder:wifi", hooked.getService("wifi"));

            receiver.onReceive(app, new Intent("com.garrorel.sandbox.action.ENABLE_SCREENSHOT." + pkg)
                    .putExtra("enableScreenshot", false));
            assertFalse(Screenshot.isEnable());
        } finally {
            // Restores the static switches even when an assertion fails, so other tests are not
            // affected.
            SandboxSwitches.setBluetoothEnabled(true);
            Screenshot.setEnable(true);
        }
    }
}
