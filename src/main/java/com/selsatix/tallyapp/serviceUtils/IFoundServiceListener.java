/*
 * Receives services found or lost during a FoundService DNS-SD discovery.
 */
package com.selsatix.tallyapp.serviceUtils;

import android.net.nsd.NsdServiceInfo;

public interface IFoundServiceListener {
    void onServiceFound(NsdServiceInfo serviceInfo);

    void onServiceLost(NsdServiceInfo serviceInfo);
}
