package netflow.core.common.util;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.tools.AppUtils;
import vip.qufenqian.crayfish.constant.AppUsageSortConstant;
import vip.qufenqian.crayfish.entities.AppUsageModel;
import vip.qufenqian.crayfish.function.permission.AppUsagePermissionGuideActivity;

/**
 * Usage access (the system's "usage access" list): the check, and the request whose result
 * MainActivity.onActivityResult handles under request code 20014.
 */
public class UsagePermissionUtil {

    public static final int REQUEST_CODE_USAGE_ACCESS = 20014;

    public static boolean hasUsagePermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) return false;
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        // MODE_DEFAULT leaves the decision to the permission itself.
        if (mode == AppOpsManager.MODE_DEFAULT) {
            return context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED;
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Opens the usage-access settings with the guide over them. The settings open on the list of
     * apps (hasPkgName 0: find this app in it), not on this app's own page (1).
     */
    public static void requestUsagePermission(Activity activity) {
        if (activity == null) return;
        activity.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), REQUEST_CODE_USAGE_ACCESS);
        activity.startActivity(new Intent(activity, AppUsagePermissionGuideActivity.class).putExtra("hasPkgName", 0));
    }

    /**
     * Each installed app's traffic between two times (ms) as a JSON array for the web page, biggest first:
     * [{"packageName", "appName", "wifi", "mobile"} (bytes)]. Empty without usage access.
     */
    public static String queryAppUsage(Context context, long startTime, long endTime) {
        JSONArray result = new JSONArray();
        PackageManager pm = context.getPackageManager();
        for (Map.Entry<Integer, long[]> entry : usageByUid(context, startTime, endTime)) {
            String[] packages = pm.getPackagesForUid(entry.getKey());
            if (packages == null || packages.length == 0) continue;
            try {
                result.put(new JSONObject()
                        .put("packageName", packages[0])
                        .put("appName", pm.getApplicationLabel(pm.getApplicationInfo(packages[0], 0)).toString())
                        .put("wifi", entry.getValue()[0])
                        .put("mobile", entry.getValue()[1]));
            } catch (Exception ignored) {
                // removed meanwhile: left out
            }
        }
        return result.toString();
    }

    /**
     * The ranking of one period (AppUtils.getUsageRange): each installed app with traffic, its label, icon,
     * wifi and mobile bytes, and the period; biggest first. Empty without usage access. Runs off the main thread.
     */
    public static List<AppUsageModel> getUsageList(Context context, AppUsageSortConstant sort) {
        List<AppUsageModel> result = new ArrayList<>();
        long[] range = AppUtils.getUsageRange(sort);
        PackageManager pm = context.getPackageManager();
        for (Map.Entry<Integer, long[]> entry : usageByUid(context, range[0], range[1])) {
            String[] packages = pm.getPackagesForUid(entry.getKey());
            if (packages == null || packages.length == 0) continue;
            try {
                AppUsageModel model = new AppUsageModel(packages[0]);
                model.appIcon = pm.getApplicationIcon(packages[0]);
                model.appTitle = AppUtils.getAppLabel(pm, packages[0]);
                model.wifi = entry.getValue()[0];
                model.mobile = entry.getValue()[1];
                model.sortType = sort.sortValue();
                result.add(model);
            } catch (PackageManager.NameNotFoundException ignored) {
                // removed meanwhile: left out
            }
        }
        return result;
    }

    /**
     * Wi-Fi ([0]) and mobile ([1]) bytes per uid with any traffic between two times, biggest total first.
     */
    private static List<Map.Entry<Integer, long[]>> usageByUid(Context context, long startTime, long endTime) {
        Map<Integer, long[]> bytes = new HashMap<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasUsagePermission(context)) {
            NetworkStatsManager manager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
            sumByUid(manager, ConnectivityManager.TYPE_WIFI, startTime, endTime, bytes, 0);
            sumByUid(manager, ConnectivityManager.TYPE_MOBILE, startTime, endTime, bytes, 1);
        }
        List<Map.Entry<Integer, long[]>> entries = new ArrayList<>();
        for (Map.Entry<Integer, long[]> entry : bytes.entrySet()) {
            if (entry.getValue()[0] + entry.getValue()[1] > 0) entries.add(entry);
        }
        Collections.sort(entries, (a, b) -> Long.compare(b.getValue()[0] + b.getValue()[1], a.getValue()[0] + a.getValue()[1]));
        return entries;
    }

    private static void sumByUid(NetworkStatsManager manager, int networkType, long start, long end, Map<Integer, long[]> bytes, int slot) {
        try {
            NetworkStats stats = manager.querySummary(networkType, null, start, end);
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            while (stats.hasNextBucket()) {
                stats.getNextBucket(bucket);
                long[] sum = bytes.get(bucket.getUid());
                if (sum == null) bytes.put(bucket.getUid(), sum = new long[2]);
                sum[slot] += bucket.getRxBytes() + bucket.getTxBytes();
            }
            stats.close();
        } catch (Exception ignored) {
            // no statistics for this network type
        }
    }
}
