/*
 * Resolves one discovered DNS-SD service into its host and port through NsdManager. The result or
 * the failure goes to an IResolveServiceListener.
 */
package com.selsatix.tallyapp.serviceUtils;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

public class ResolveService {
    private NsdServiceInfo serviceInfo;
    private NsdManager nsdManager;
    private IResolveServiceListener iResolveServiceListener;
    private NsdManager.ResolveListener resolveListener;

    public ResolveService(Context context, NsdServiceInfo serviceInfo,
                          IResolveServiceListener iResolveServiceListener) {
        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        this.serviceInfo = serviceInfo;
        this.iResolveServiceListener = iResolveServiceListener;
    }

    public void resolve() {
        // The NsdManager error code is dropped, so the callback learns only which service failed.
        // A new listener is built on each call and kept in a field.
        resolveListener = new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                iResolveServiceListener.onResolveFailed(serviceInfo);
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                iResolveServiceListener.onServiceResolved(serviceInfo);
            }
        };
        nsdManager.resolveService(serviceInfo, resolveListener);
    }
}
