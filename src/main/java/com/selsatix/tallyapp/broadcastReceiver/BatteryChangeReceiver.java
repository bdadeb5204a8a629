/*
 * Reports the battery's raw level and scale to the listener whenever ACTION_BATTERY_CHANGED
 * arrives.
 */
package com.selsatix.tallyapp.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Passes the battery level and its scale to the listener on each battery change.
 */
public class BatteryChangeReceiver extends BroadcastReceiver {
    private IBatteryChangeListerner iBatteryChangeListerner;

    public BatteryChangeReceiver(IBatteryChangeListerner iBatteryChangeListerner) {
        this.iBatteryChangeListerner = iBatteryChangeListerner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            // The scale isn't applied here: missing extras give level 0 and scale 100, and the
            // listener gets both raw values, e.g. 37 and 50.
            iBatteryChangeListerner.onBatteryChange(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0),
                    intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
        }
    }
}
