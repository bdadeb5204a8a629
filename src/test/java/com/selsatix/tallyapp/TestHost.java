package com.selsatix.tallyapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.telephony.TelephonyManager;

import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part in the tests, played through Robolectric's shadows: the SIM and NSD.
 */
public class TestHost {

    public static void setUp(Context context) {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
    }

    /** Runs what the main thread has due. */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main thread until the condition holds, for 10 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    public static NsdServiceInfo service(String name, String type, InetAddress host, int port) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType(type);
        if (host != null) {
            info.setHost(host);
            info.setPort(port);
        }
        return info;
    }

    /** The newest discovery listener the app started for the type. */
    public static NsdManager.DiscoveryListener discovery(Context context, String type) {
        List<NsdManager.DiscoveryListener> listeners = shadowOf((NsdManager) context.getSystemService(Context.NSD_SERVICE)).getDiscoveryListeners(type);
        return listeners.get(listeners.size() - 1);
    }

    /** The newest resolve listener the app started for the service. */
    public static NsdManager.ResolveListener resolve(Context context, NsdServiceInfo info) {
        List<NsdManager.ResolveListener> listeners = shadowOf((NsdManager) context.getSystemService(Context.NSD_SERVICE)).getResolveListeners(info);
        return listeners.get(listeners.size() - 1);
    }
}
