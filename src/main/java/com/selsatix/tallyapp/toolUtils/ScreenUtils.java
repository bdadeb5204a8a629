/*
 * Static helpers for the activity window: they read the default display size, switch the window to
 * full screen, and hold or release a screen-bright wake lock. The wake lock lives in one shared
 * static field, so keepScreenOn(false) releases whichever lock the last keepScreenOn(true)
 * created.
 */
package com.selsatix.tallyapp.toolUtils;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.view.WindowManager;

public class ScreenUtils {
    // Held from keepScreenOn(true) until keepScreenOn(false) releases it.
    private static PowerManager.WakeLock WakeLock;

    public static int getWidth(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    public static int getHeight(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getHeight();
    }


    /**
     * FLAG_FULLSCREEN hides the status bar, and FLAG_LAYOUT_NO_LIMITS then lets the window content
     * extend past the screen decorations.
     */
    public static void hidebar(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setAttributes(lp);
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    //true表示打开屏幕常亮
    public static void keepScreenOn(Context context, boolean on) {
        if (on) {
            PowerManager pManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // SCREEN_BRIGHT keeps the screen at full brightness while the lock is held, and
            // ON_AFTER_RELEASE lets it stay on briefly after release instead of turning off at
            // once.
            WakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "==KeepScreenOn==");
            WakeLock.acquire();
        } else {
            // Clearing the field after release makes a repeated keepScreenOn(false) a no-op.
            if (WakeLock != null) {
                WakeLock.release();
                WakeLock = null;
            }
        }
    }
}
