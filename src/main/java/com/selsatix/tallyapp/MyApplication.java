/*
 * Sets up CrabSDK with this application and a key when the app process is created.
 */
package com.selsatix.tallyapp;

import android.app.Application;

import com.baidu.crabsdk.CrabSDK;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CrabSDK.init(this, "YOUR_CRAB_APP_KEY");
    }
}
