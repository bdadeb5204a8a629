/*
 * Broadcast receiver that, whatever intent arrives, has the ActivityManagerUtils singleton finish
 * the director activity first and then all activities.
 */
package com.selsatix.tallyapp.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selsatix.tallyapp.toolUtils.ActivityManagerUtils;

public class TimerReceiver extends BroadcastReceiver {
    public TimerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ActivityManagerUtils.getActivityManagerUtils().finishDirectorActivity();
        ActivityManagerUtils.getActivityManagerUtils().finishAllActivity();
    }
}
