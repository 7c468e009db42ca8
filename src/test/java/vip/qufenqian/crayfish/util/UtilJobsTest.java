/*
 * Robolectric tests of small helpers against the application context: an hour-based expiry flag
 * kept in preferences, a load runner that posts its result to the main thread, the network
 * monitor's listener callback, and the app-info collector service writing files to disk. Each test
 * first sets the shadowed system state, then calls the code under test. Where work is posted, the
 * main looper is idled before the assertions.
 */
package vip.qufenqian.crayfish.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.net.monitor.NetworkMonitor;
import vip.qufenqian.crayfish.detect.AppCollectService;

@RunWith(RobolectricTestRunner.class)
public class UtilJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void expiryKeyIsQuietUntilItsHoursPass() {
        // A key that was never set counts as expired. Four hours makes it fresh, and zero hours
        // makes it expired at once, so zero acts as a reset.
        assertTrue(ExpiryPrefs.isExpired(context, "CONNECTED_WIFI_EXPIRED"));
        ExpiryPrefs.setExpiry(context, "CONNECTED_WIFI_EXPIRED", 4);
        assertFalse(ExpiryPrefs.isExpired(context, "CONNECTED_WIFI_EXPIRED"));
        ExpiryPrefs.setExpiry(context, "CONNECTED_WIFI_EXPIRED", 0);
        assertTrue(ExpiryPrefs.isExpired(context, "CONNECTED_WIFI_EXPIRED"));
    }

    @Test
    public void loadResultArrivesLaterOnTheMainThreadAndNeverAfterCancel() throws Exception {
        List<String> order = new ArrayList<>();
        // The three lambdas run as pre, load, then post. "pre" must be recorded before execute
        // returns, because "returned" is expected right after it.
        AsyncTaskRunner.execute(() -> order.add("pre"), () -> 42,
                result -> order.add("post " + result + " main=" + (Looper.myLooper() == Looper.getMainLooper())));
        order.add("returned");
        // A null pre step is accepted. Because the task is cancelled, its post step must never add
        // an entry.
        AsyncLoadTask<Integer> cancelled = AsyncTaskRunner.execute(null, () -> 7, result -> order.add("cancelled " + result));
        cancelled.cancel(true);
        // The load runs on a real background thread, so the test polls up to 500 times at 10 ms
        // each, about five seconds in all. Each round idles the main looper so a posted result can
        // run, and the loop stops once three entries exist.
        for (int i = 0; i < 500 && order.size() < 3; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The extra wait and idle after the third entry give a late cancelled result a chance to
        // appear. The exact three-item list therefore proves it never did.
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("pre", "returned", "post 42 main=true"), order);
    }

    @Test
    public void networkMonitorHandsListenersTheWifiTypeAndSsid() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        // The SSID carries quotes, the way the system reports it. The expected "Home" shows that
        // the monitor strips them.
        shadowOf(wifiInfo).setSSID("\"Home\"");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        List<String> got = new ArrayList<>();
        NetworkMonitor.getInstance().register(context);
        NetworkMonitor.getInstance().addListener((type, name) -> got.add(type + " " + name));
        try {
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper();
            // Only the last entry is checked, so the assertion depends only on the state reported
            // after the connectivity broadcast. The monitor's type value for this Wi-Fi connection
            // is 4.
            assertEquals("4 Home", got.get(got.size() - 1));
        } finally {
            // NetworkMonitor is a singleton, so its registration is undone in finally to keep it
            // from carrying over into later tests.
            NetworkMonitor.getInstance().unregister();
        }
    }

    @Test
    public void collectedAppKeepsItsLabelAndIconOnDisk() throws Exception {
        String pkg = context.getPackageName();
        Intent intent = new Intent(context, AppCollectService.class).setAction("CMD_COLLECT_SINGLE").putExtra("PARAMS_PACKAGE", pkg);
        // handleIntent runs the service's intent handling on the test thread, so both files exist
        // before the assertions read them.
        Robolectric.buildIntentService(AppCollectService.class, intent).create().handleIntent();
        File dir = AppInfoUtil.getAppInfoDir(context);
        // The label file must hold exactly the UTF-8 bytes of the label, with nothing added. The
        // icon file only has to be non-empty.
        assertArrayEquals("网络宝".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(dir, pkg + ".txt").toPath()));
        assertTrue(new File(dir, pkg + ".png").length() > 0);
    }
}
