/*
 * Callback receiving a battery status and level whenever a change is reported.
 */
package com.selsatix.tallyapp.broadcastReceiver;

public interface IBatteryChangeListerner {
    void onBatteryChange(int status,int level);
}
