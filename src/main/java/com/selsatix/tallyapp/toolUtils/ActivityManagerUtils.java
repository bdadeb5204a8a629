/*
 * One shared, lazily created registry of open screens. Any Activity can go on one list, and
 * DirectorActivity instances on a second, and each list is finished as a whole. The lists are
 * separate, so finishAllActivity finishes only screens added with addActivity.
 */
package com.selsatix.tallyapp.toolUtils;

import android.app.Activity;

import com.selsatix.tallyapp.activity.DirectorActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存创建的 Activity，试用到期时统一关闭
 */
public class ActivityManagerUtils {
    private static ActivityManagerUtils activityManagerUtils;
    private final List<Activity> activityList = new ArrayList<>();
    private final List<DirectorActivity> directorList = new ArrayList<>();

    /**
     * Synchronized so that two threads asking at the same time still get one instance.
     */
    public static synchronized ActivityManagerUtils getActivityManagerUtils() {
        if (activityManagerUtils == null) {
            activityManagerUtils = new ActivityManagerUtils();
        }
        return activityManagerUtils;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void add(DirectorActivity activity) {
        directorList.add(activity);
    }

    /**
     * Finishes every listed director, then empties the list, so a second call does nothing.
     */
    public void finishDirectorActivity() {
        for (DirectorActivity activity : directorList) {
            activity.finish();
        }
        directorList.clear();
    }

    public void finishAllActivity() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }
}
