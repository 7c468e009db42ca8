/*
 * Plays the system's part for the netflow screens. Static helpers install packages into the shadow
 * package manager, set the usage-stats app op and set the reported network. An instance holds
 * traffic records and, after install, answers network-statistics queries from them. The records
 * are read at every query, so traffic added after install is also reported. Each queried range is
 * appended to asked, and stopTrafficMonitor resets the TrafficMonitor singleton by reflection
 * between tests.
 */
package vip.qufenqian.crayfish.function.netflow;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkInfo;
import android.net.NetworkTemplate;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Process;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import app.net.monitor.TrafficMonitor;

/**
 * Plays the system's part for the netflow screens: installed apps (package manager), usage access (app ops) and
 * the network statistics service, which keeps traffic records and sums them per uid over the range it is asked
 * for (Robolectric 4.18.1 has no shadow of it, so the service object of NetworkStatsManager is replaced).
 */
class SystemData {
    /** uid, 1 for Wi-Fi / 0 for mobile, bytes, time */
    private final List<long[]> records = new ArrayList<>();
    /** the ranges the app asked for: start, end */
    final List<long[]> asked = new ArrayList<>();

    /**
     * Writes a temporary apk of apkBytes zero bytes as sourceDir, so code that reads the apk file
     * finds a real file of that size. It maps the uid to the package, so a uid from the statistics
     * resolves to it, and gives the package a plain blue icon.
     */
    static void installApp(Context context, String packageName, String label, int uid, int flags, int apkBytes) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.uid = uid;
        info.applicationInfo.flags = flags;
        File apk = File.createTempFile(packageName, ".apk");
        apk.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[apkBytes]);
        }
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).setPackagesForUid(uid, packageName);
        shadowOf(context.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
    }

    /**
     * Sets the usage-stats op for this process's uid and package: MODE_ALLOWED grants access, and
     * MODE_IGNORED is used for no access.
     */
    static void setUsageAccess(Context context, boolean allowed) {
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /**
     * What the system reports on Wi-Fi (DetectService, started with the app, reads it into NetworkUtils).
     */
    static void connectWifi(Context context, String ssid, int rssi) {
        // An active, connected network of type Wi-Fi, marked available.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is stored inside quotes, the form WifiInfo reports.
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(info).setRssi(rssi);
        shadowOf(context.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    static void disconnect(Context context) {
        // A null active network reads as disconnected.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /**
     * The time is in milliseconds and is compared against the half-open range [start, end) of each
     * query.
     */
    void traffic(int uid, boolean wifi, long bytes, long time) {
        records.add(new long[]{uid, wifi ? 1 : 0, bytes, time});
    }

    void install(Context context) throws Exception {
        // Only getSummaryForAllUid is answered, and every other session call returns null. The
        // template's match rule picks Wi-Fi or mobile records, and a record at exactly end is left
        // out.
        INetworkStatsSession session = (INetworkStatsSession) proxy(INetworkStatsSession.class, (name, args) -> {
            if (!name.equals("getSummaryForAllUid")) return null;
            boolean wifi = ((NetworkTemplate) args[0]).getMatchRule() == NetworkTemplate.MATCH_WIFI;
            long start = (Long) args[1], end = (Long) args[2];
            asked.add(new long[]{start, end});
            // Each matching record becomes its own entry for its uid. Its bytes are split into a
            // received half, rounded down, and the sent remainder, with one packet each way: 301
            // bytes give 150 rx and 151 tx.
            NetworkStats stats = new NetworkStats(end, 0);
            for (long[] r : records) {
                if ((r[1] == 1) == wifi && r[3] >= start && r[3] < end) {
                    stats = stats.insertEntry(null, (int) r[0], NetworkStats.SET_DEFAULT, NetworkStats.TAG_NONE, r[2] / 2, 1, r[2] - r[2] / 2, 1, 0);
                }
            }
            return stats;
        });
        // The service hands out the session only for openSessionForUsageStats. A
        // NetworkStatsManager built on it is registered as the application's network stats
        // service, so getSystemService returns this one.
        INetworkStatsService service = (INetworkStatsService) proxy(INetworkStatsService.class,
                (name, args) -> name.equals("openSessionForUsageStats") ? session : null);
        shadowOf((Application) context.getApplicationContext()).setSystemService(Context.NETWORK_STATS_SERVICE,
                new NetworkStatsManager(context, service));
    }

    /**
     * TrafficMonitor is a process-wide singleton with a timer: stopped and dropped between tests.
     */
    static void stopTrafficMonitor() throws Exception {
        // Both fields are private. The timer is cancelled if it was ever created, and the static
        // instance is cleared so the next getInstance builds a fresh monitor.
        Field timer = TrafficMonitor.class.getDeclaredField("timer");
        timer.setAccessible(true);
        Timer t = (Timer) timer.get(TrafficMonitor.getInstance());
        if (t != null) t.cancel();
        Field instance = TrafficMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Answers a proxied interface call by method name and arguments.
     */
    interface Call {
        Object answer(String name, Object[] args);
    }

    /**
     * Builds a proxy for one interface. hashCode, equals and toString are answered by identity and
     * the type's simple name. Every other method goes to call by name alone, so overloads share
     * one answer.
     */
    private static Object proxy(Class<?> type, Call call) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            switch (m.getName()) {
                case "hashCode":
                    return System.identityHashCode(p);
                case "equals":
                    return p == args[0];
                case "toString":
                    return type.getSimpleName();
                default:
                    return call.answer(m.getName(), args);
            }
        });
    }
}
