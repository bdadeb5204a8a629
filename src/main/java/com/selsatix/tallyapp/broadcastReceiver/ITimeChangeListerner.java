/*
 * Callback that receives a new time as an hour and minute.
 */
package com.selsatix.tallyapp.broadcastReceiver;

public interface ITimeChangeListerner {
    void onChange(int hour,int minute);
}
