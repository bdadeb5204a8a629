/*
 * Runs one vibration of the given length in milliseconds through the activity's vibrator service.
 */
package com.selsatix.tallyapp.toolUtils;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {
    /**
     * @param millSecond 震动时间，单位毫秒
     * 设置震动，需要VIBRATE权限
     */
    public static void Vibrate(Activity activity, long millSecond){
        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(millSecond);
    }
}
