/*
 * Receives the outcome of a ResolveService lookup: the resolved service or failure.
 */
package com.selsatix.tallyapp.serviceUtils;

import android.net.nsd.NsdServiceInfo;

public interface IResolveServiceListener {
    void onResolveFailed(NsdServiceInfo serviceInfo);

    void onServiceResolved(NsdServiceInfo serviceInfo);
}
