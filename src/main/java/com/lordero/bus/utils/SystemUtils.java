/*
 * Reports whether a package still has a task with at least one activity among the tasks
 * ActivityManager.getAppTasks returns for this app. Each task's info is read defensively, and a
 * match on either the base or the top activity is enough.
 */
package com.lordero.bus.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * 系统相关工具类
 */
public class SystemUtils {

    /**
     * 判断应用是否"活着": 本进程中是否还有该包名的任务栈, 且栈中仍有正在运行的Activity
     *
     * @param context     上下文
     * @param packageName 应用包名
     */
    public static boolean isAppAlive(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null || packageName == null) {
            return false;
        }
        List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
        if (appTasks == null) {
            return false;
        }
        for (ActivityManager.AppTask appTask : appTasks) {
            ActivityManager.RecentTaskInfo taskInfo;
            try {
                // Catching here lets the loop go on to the remaining tasks instead of ending the
                // whole check.
                taskInfo = appTask.getTaskInfo();
            } catch (IllegalArgumentException e) {
                // 任务已被移除
                continue;
            }
            // A task whose activity count is zero or less is not counted, even if its package
            // matches.
            if (taskInfo == null || taskInfo.numActivities <= 0) {
                continue;
            }
            // isPackage returns false for a null component, so a task missing one of the two names
            // is judged on the other.
            if (isPackage(taskInfo.baseActivity, packageName) || isPackage(taskInfo.topActivity, packageName)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isPackage(ComponentName componentName, String packageName) {
        return componentName != null && packageName.equals(componentName.getPackageName());
    }
}
