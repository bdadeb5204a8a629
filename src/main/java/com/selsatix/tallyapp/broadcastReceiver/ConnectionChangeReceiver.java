/*
 * Turns Android network broadcasts into calls on an IConnectChangeListerner. A connectivity change
 * for a Wi-Fi network reports connect or disconnect. A Wi-Fi RSSI change, when Wi-Fi is connected,
 * reports a signal level from 0 to 2. The activity given at construction supplies the system
 * service used to check Wi-Fi before the level is read.
 */
package com.selsatix.tallyapp.broadcastReceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	private  IConnectChangeListerner iConnectChangeListerner;
	private Activity activity;
	public ConnectionChangeReceiver(Activity activity,IConnectChangeListerner iConnectChangeListerner) {
		this.activity=activity;
		this.iConnectChangeListerner = iConnectChangeListerner;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		//网络连接状态变化
		if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			NetworkInfo ni =  intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			// Only the CONNECTED and DISCONNECTED states of a Wi-Fi network reach the listener;
			// intermediate states and other network types are ignored.
			if(ni.getState() == NetworkInfo.State.CONNECTED&&ni.getType()==ConnectivityManager.TYPE_WIFI) {
				Log.e("qwe","wifi connected");
				iConnectChangeListerner.connect();
			}
			else if(ni.getState() == NetworkInfo.State.DISCONNECTED&&ni.getType()==ConnectivityManager.TYPE_WIFI) {
				Log.e("qwe","wifi disconnected");
				iConnectChangeListerner.disconnect();
			}
		} else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
			ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(networkInfo.isConnected()) {
				updateWifiStrength();
			}
		}

	}
	public void updateWifiStrength() {
		int strength = getStrength(activity);
		// Only levels 0 to 2 are forwarded, matching the three buckets getStrength asks for.
		if(strength<0||strength>2)return;
		iConnectChangeListerner.onStrengthChange(strength);

	}
	public int getStrength(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		WifiInfo wifiinfo = wifiManager.getConnectionInfo();
		// A null BSSID means no access point is associated, so level 0 is returned; otherwise the
		// RSSI is mapped into 3 levels, 0 to 2.
		if(wifiinfo.getBSSID()!=null)
		{
//			 判断信号强度
			return WifiManager.calculateSignalLevel(wifiinfo.getRssi(), 3);

		}return 0;
	}


}
