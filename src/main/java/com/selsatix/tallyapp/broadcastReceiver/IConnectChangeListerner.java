/*
 * Receives Wi-Fi connect, disconnect and signal-level events from ConnectionChangeReceiver.
 */
package com.selsatix.tallyapp.broadcastReceiver;

public interface IConnectChangeListerner {
	public void connect();
	public void disconnect();
	void onStrengthChange(int Strength);
}
