/*
 * Reports the hour and minute to the listener each time ACTION_TIME_TICK arrives, once a minute.
 */
package com.selsatix.tallyapp.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Passes the current hour and minute to the listener on each minute tick.
 */
public class TimeChangeReceiver extends BroadcastReceiver {
    private ITimeChangeListerner iTimeChangeListerner;

    public TimeChangeReceiver(ITimeChangeListerner iTimeChangeListerner) {
        this.iTimeChangeListerner = iTimeChangeListerner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            // The time is read from the clock on delivery, not from the intent; HOUR_OF_DAY gives
            // 0 to 23.
            Calendar now = Calendar.getInstance();
            iTimeChangeListerner.onChange(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        }
    }
}
