/*
 * Runs DNS-SD service discovery through the system NsdManager and relays each found or lost
 * service to an IFoundServiceListener. discovery starts a search for one service type and keeps
 * the listener it created. stopServiceDiscovery passes that same listener back to end the search.
 * Start and stop failures are only logged, and started or stopped events do nothing.
 */
package com.selsatix.tallyapp.serviceUtils;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

public class FoundService {
    private String TAG = FoundService.class.getSimpleName();
    private Context context;
    private NsdManager nsdManager;
    private NsdManager.DiscoveryListener discoveryListener;
    private IFoundServiceListener iFoundServiceListener;

    public FoundService(Context context, IFoundServiceListener iFoundServiceListener) {
        this.context = context;
        this.iFoundServiceListener = iFoundServiceListener;
        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    }

    public void discovery(String serviceType) {
        // Each call replaces the stored listener, so only the most recent discovery can be stopped
        // through this class.
        discoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Log.e(TAG, "Start Discovery Failed");
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Log.e(TAG, "Stop Discovery Failed");
            }

            @Override
            public void onDiscoveryStarted(String serviceType) {

            }

            @Override
            public void onDiscoveryStopped(String serviceType) {

            }

            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                iFoundServiceListener.onServiceFound(serviceInfo);
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
                iFoundServiceListener.onServiceLost(serviceInfo);
            }
        };
        // PROTOCOL_DNS_SD selects DNS service discovery; serviceType is a DNS-SD type string such
        // as the _tallycall._tcp used by RegisterService.
        nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
    }

    public void stopServiceDiscovery() {
        // Any exception from stopping is printed and not rethrown, so callers cannot tell whether
        // the stop was accepted.
        try {
            nsdManager.stopServiceDiscovery(discoveryListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
