/*
 * Keeps one process-wide instance that tracks open activities in a stack and remembers one service
 * intent, so that callers can test for a screen by class name, close every screen and stop that
 * service with a single exitApp call. The stack stays accurate only while activities add
 * themselves with addActivity and leave through finishActivity. It also reads the installed
 * version name and checks whether the app's main process is in the foreground.
 */
package com.elretra.manager.commonmodule;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 应用中打开的Activity栈, 用于判断页面是否存在及退出应用
 */
public class AppManager {
    private static AppManager instance;
    /**
     * Static, so the value is shared no matter which instance is used; exitApp stops this service
     * once and then clears the field.
     */
    private static Intent currentIntent;
    private final Stack<Activity> activityStack = new Stack<>();

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 记录正在运行的服务, 退出应用时停止
     */
    public static void setCurrentIntent(Intent intent) {
        currentIntent = intent;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Null is ignored; the activity is removed from the stack first, and the isFinishing check
     * keeps finish from being called again on an activity that is already closing.
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public int getActivityCount() {
        return activityStack.size();
    }

    public boolean hasActivity(String className) {
        for (Activity activity : activityStack) {
            // Compares the name from Class.getName(), so the caller must pass the
            // package-qualified class name, not the simple name.
            if (activity.getClass().getName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    public void finishAllActivity() {
        // Iterating over a copy keeps the loop unaffected if the stack is changed while activities
        // are being finished.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 退出应用: 关闭所有页面并停止后台服务
     */
    public void exitApp(Context context) {
        // Screens are closed before the remembered service is stopped; with no intent recorded
        // only the screens are closed.
        finishAllActivity();
        if (currentIntent != null) {
            context.stopService(currentIntent);
            currentIntent = null;
        }
    }

    /**
     * Returns an empty string instead of throwing when the package lookup fails.
     */
    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public boolean isAppInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only the process named after the package is checked; any importance other than
                // IMPORTANCE_FOREGROUND counts as background.
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // A null process list, or no matching process, is reported as background.
        return true;
    }
}
