/*
 * Advertises this device on the local network as a _tallycall._tcp DNS-SD service named after the
 * device model. registerService picks a free TCP port, saves it in the ACache under "port", then
 * registers the service on that port. unregisterService withdraws it using the listener created
 * during registration, so it must come after registerService.
 */
package com.selsatix.tallyapp.serviceUtils;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.util.Log;

import com.selsatix.tallyapp.simplecache.ACache;

import java.net.ServerSocket;

public class RegisterService {
    private String TAG = RegisterService.class.getSimpleName();
    private NsdManager nsdManager;
    private NsdManager.RegistrationListener nsRegListener;
    private ACache mCache;
    public RegisterService(Context mContext) {
        nsdManager = (NsdManager) mContext.getSystemService(Context.NSD_SERVICE);
        mCache= ACache.get(mContext);
    }

    public  void registerService() {
        int port = 0;
        try {
            // Binding to port 0 makes the system choose a free port; the socket is closed once its
            // number is read and cached as a string.
            ServerSocket sock = new ServerSocket(0);
            port = sock.getLocalPort();
            mCache.put("port",port+"");
            sock.close();
        } catch (Exception e) {
            Log.e(TAG, "can not set port");
        }
        NsdServiceInfo nsdServiceInfo = new NsdServiceInfo();
        nsdServiceInfo.setServiceName(Build.MODEL);
        nsdServiceInfo.setServiceType("_tallycall._tcp");
        nsdServiceInfo.setPort(port);
        nsRegListener = new NsdManager.RegistrationListener() {
            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Log.e(TAG,"Unregistration Failed");
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {

            }

            @Override
            public void onServiceRegistered(NsdServiceInfo serviceInfo) {

            }

            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Log.e(TAG,"Registration Failed");
            }
        };
        nsdManager.registerService(nsdServiceInfo, NsdManager.PROTOCOL_DNS_SD, nsRegListener);
    }

    public void unregisterService() {
        nsdManager.unregisterService(nsRegListener);
    }
}
