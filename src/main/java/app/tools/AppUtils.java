/*
 * Static helpers for package lookups through PackageManager, for mapping an AppUsageSortConstant
 * to a DateUtils time range, and for turning durations and byte counts into text. The lookups
 * catch NameNotFoundException and return a fallback value instead of throwing.
 */
package app.tools;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

import vip.qufenqian.crayfish.constant.AppUsageSortConstant;
import vip.qufenqian.crayfish.util.DateUtils;

public class AppUtils {
    // 定义获取UID的方法
    public static int getUid(PackageManager packageManager, String packageName) {
        try {
            ApplicationInfo app_info = packageManager.getApplicationInfo(packageName, 0);
            return app_info.uid; // 返回UID
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 0 is returned when the package is not installed.
        return 0;
    }

    public static boolean isSystemApp(PackageManager packageManager, String packageName) {
        // 判断应用类型，若为系统应用，则返回true
        boolean isSysApp = true;
        // isSysApp starts true, so a package that cannot be found is reported as a system app.
        try {
            ApplicationInfo app_info = packageManager.getApplicationInfo(packageName, 0);
            if (app_info != null) {
                isSysApp = isSystemFlag(app_info.flags);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isSysApp;
    }

    public static String getAppLabel(PackageManager packageManager, String packageName) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // Falls back to the package name itself when the package is not found.
        return applicationInfo != null ? (String) packageManager.getApplicationLabel(applicationInfo) : packageName;
    }

    public static long[] getUsageRange(AppUsageSortConstant sortOrder) {//今天 昨天 本周 本月
        long[] timeRange;
        switch (sortOrder) {
            case YESTERDAY://昨天
                timeRange = DateUtils.getYesterdayRange();
                break;
            case THIS_WEEK://本周
                timeRange = DateUtils.getThisWeekRange();
                break;
            case MONTH://本月
                timeRange = DateUtils.getThisMonthRange();
                break;
            // TODAY and any constant not listed above get today's range.
            default://今天
                timeRange = DateUtils.getTodayRange();
                break;
        }
        return timeRange;
    }

    public static String formatDuration(long duration) {
        // Only whole seconds count, so the leftover milliseconds are dropped and 999 ms prints as
        // 0 seconds.
        long seconds = duration / 1000;
        if (seconds < 60) {
            return String.format("%s秒", seconds);
        } else if (seconds < 3600) {
            return String.format("%s分钟 %s秒", seconds / 60, seconds % 60);
        } else if (seconds < 86400) {
            // Each branch splits seconds into larger units, each followed by a unit character; for
            // example, 3,725,000 ms is 3725 s, which gives 1 hour, 2 minutes and 5 seconds.
            return String.format("%s小时 %s分钟 %s秒", seconds / 3600, (seconds % 3600) / 60, (seconds % 3600) % 60);
        } else {
            return String.format("%s天 %s小时 %s分钟 %s秒", seconds / 86400, ((seconds % 86400) / 3600), (((seconds % 86400) % 3600) / 60), (((seconds % 86400) % 3600) % 60));
        }
    }

    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        int unit = 1024;
        // exp is the floor of log base 1024 and picks the letter at exp - 1 in KMGTPE; 1536 gives
        // exp 1, K and "1.5 KB", and 5,000,000 gives exp 2, M and "4.8 MB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = String.valueOf("KMGTPE".charAt(exp - 1));
        // Locale.getDefault decides the decimal separator, so some locales print a comma.
        return String.format(Locale.getDefault(), "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    public static boolean isSystemFlag(int flag) {
        // True for preinstalled system apps and also for system apps that have been updated.
        return (flag & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM || (flag & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
    }
}
