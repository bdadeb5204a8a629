package com.baidu.crabsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash-report service's SDK, which no package registry serves. It sends
 * nothing: init only logs that crash reporting was started with the given app key.
 */
public class CrabSDK {

    public static void init(Context context, String appKey) {
        Log.i("CrabSDK", "crash reporting stand-in started for " + context.getPackageName() + " with key " + appKey);
    }
}
