/*
 * Answers questions about the running app: its version name, whether the device is Android 10 or
 * newer, and which process and tasks it has. isMainProcess compares the package name with
 * processName, which uses Application.getProcessName on Android 9+ and otherwise looks up this pid
 * among the running processes.
 */
package vip.qfq.component.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Process;

import java.util.List;

public class QfqSystemUtil {

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            // An empty string, not null, when the package lookup fails.
            return "";
        }
    }

    /**
     * Android 10 is API level 29.
     */
    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * The process named after the package (not a ":remote" one).
     */
    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(processName(context));
    }

    /**
     * Whether the app has a task that its screens can be started into directly: an Activity is in one.
     */
    public static boolean checkAppTasks(Context context) {
        if (context instanceof Activity) {
            return true;
        }
        // An Application or Service context is checked through the ActivityManager; a missing
        // manager or an empty task list counts as no task.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> tasks = am == null ? null : am.getAppTasks();
        return tasks != null && !tasks.isEmpty();
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == Process.myPid()) {
                // Only IMPORTANCE_FOREGROUND counts; a visible but not focused process, or one not
                // found in the list, gives false.
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    private static String processName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // When this pid is not found, the package name is returned, so isMainProcess then reports
        // true.
        return context.getPackageName();
    }
}
