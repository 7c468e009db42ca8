/*
 * Each test brings the app to its main screen through AppDriver and marks the process as
 * foreground or cached with a one-entry running-process list. It then sends the system broadcasts
 * for a package added or removed or for a connectivity change, and checks the DetectWindow that
 * comes up: its texts, its timers and what its buttons open. Installed packages, the active
 * network, the Wi-Fi SSID and process importance are all set through Robolectric shadows. Time
 * moves forward through the driver so the popup's delays run. After each test the driver's
 * activities are destroyed.
 */
package vip.qufenqian.crayfish.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.Collections;

import com.zennerix.sdk.ad.activity.BxmFullVideoAdActivity;
import vip.qufenqian.crayfish.AppDriver;
import vip.qufenqian.crayfish.function.MainActivity;
import vip.qufenqian.crayfish.function.netflow.NetflowFakeEnhancedSignalActivity;
import vip.qufenqian.crayfish.util.AppInfoUtil;
import vip.qufenqian.crayfish.util.PrefUtils;
import vip.qufenqian.networkbao.R;

/**
 * The background monitor as the app starts it: popups on app install and removal and on Wi-Fi and cellular
 * connections, made with the system's broadcasts while the app is in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new instance for each test, so each test has its own driver.
     */
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.destroyAll();
    }

    @Test
    public void installedAppGetsTheCleanPopupWithItsResultAndAdClose() throws Exception {
        // The app is brought to its main screen and then reported as cached. A later test shows
        // that in the foreground the same broadcasts bring no popup.
        startInBackground();
        // The package is installed before the broadcast so its label can be found for the tip
        // text.
        install("com.example.game", "好玩游戏");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        // 600 of driver time covers the delay before the popup. The same amount follows each event
        // in these tests.
        driver.advance(600);

        DetectWindow window = (DetectWindow) driver.top();
        assertEquals("好玩游戏安装完成，检测到安装包残留垃圾", text(window, R.id.tv_tips));
        driver.click(window.findViewById(R.id.btn_action));
        driver.advance(3000);
        // The cleaned size has one digit, a point and two digits, for example 3.27MB.
        assertTrue(text(window, R.id.tv_result).matches("\\d\\.\\d\\dMB垃圾文件已清理"));
        assertEquals(1, ((ViewGroup) window.findViewById(R.id.ad_container)).getChildCount());
        // Right after the result the close button is still invisible. It is tapped only after a
        // further 3000.
        assertEquals(View.INVISIBLE, window.findViewById(R.id.iv_close).getVisibility());
        driver.advance(3000);

        driver.click(window.findViewById(R.id.iv_close));
        assertTrue(window.isFinishing());
        // Closing the popup goes on to the full-screen video ad activity.
        assertTrue(driver.top() instanceof BxmFullVideoAdActivity);
    }

    @Test
    public void removedAppShowsTheNameAndIconSavedAtTheAppsStart() throws Exception {
        install("com.example.old", "旧应用");
        // The package is installed before the start so that the start saves its name and icon.
        // waitForFile polls for the png named after the package.
        startInBackground();
        waitForFile("com.example.old.png");
        // The package leaves the package manager before the broadcast, so only the saved copy can
        // supply the name and icon.
        shadowOf(app.getPackageManager()).deletePackage("com.example.old");

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.old")));
        driver.advance(600);

        DetectWindow window = (DetectWindow) driver.top();
        assertEquals("旧应用已卸载，检测到残留垃圾文件", text(window, R.id.tv_tips));
        assertNotNull(((ImageView) window.findViewById(R.id.iv_logo)).getDrawable());
    }

    @Test
    public void removedAppNeverSavedClosesThePopup() throws Exception {
        startInBackground();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.unknown")));
        driver.advance(600);

        // A removal the app never saved still records its time under LAST_ACTION_UNINSTALL, while
        // the main screen ends up on top.
        assertTrue(PrefUtils.getLong(app, "LAST_ACTION_UNINSTALL", 0) > 0);
        assertTrue(driver.top() instanceof MainActivity);
    }

    @Test
    public void packageNamedByThePrefixOfASavedOneIsSavedToo() throws Exception {
        // com.a is a prefix of com.ab, which is collected first. After com.a is removed, its own
        // saved name must still be found.
        install("com.ab", "长名");
        install("com.a", "短名");
        collect("com.ab");
        collect("com.a");

        shadowOf(app.getPackageManager()).deletePackage("com.a");
        assertEquals("短名", AppInfoUtil.getAppInfo(app, "com.a").getAppName());
    }

    @Test
    public void anotherEventDuringTheCleanKeepsTheWindowsTimers() throws Exception {
        startInBackground();
        install("com.example.game", "好玩游戏");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        driver.advance(600);
        DetectWindow window = (DetectWindow) driver.top();
        driver.click(window.findViewById(R.id.btn_action));
        // The tap starts the clean, and 1000 later a Wi-Fi event arrives. The header must show by
        // 3500 after the tap and the close button by 6500, as if the event had not come.
        driver.advance(1000);

        // The notifier is called directly, not through a broadcast, while the window is still
        // running.
        DetectNotifier.notifyWifiConnected(app, app.getPackageName());
        driver.advance(2500);

        assertEquals(View.VISIBLE, window.findViewById(R.id.ll_header).getVisibility());
        driver.advance(3000);
        assertEquals(View.VISIBLE, window.findViewById(R.id.iv_close).getVisibility());
    }

    @Test
    public void wifiConnectionPopupOptimisesTheSignal() throws Exception {
        startInBackground();
        connectWifi("Office");
        // Three connectivity broadcasts are sent, each settled, followed by 600 for the popup's
        // delay.
        connectivityChanges(3);

        DetectWindow window = (DetectWindow) driver.top();
        assertEquals("Office", text(window, R.id.tv_title));
        assertEquals("成功连上WiFi", text(window, R.id.tv_content));
        driver.click(window.findViewById(R.id.btn_action));
        // The action button opens the enhance-signal screen. After 10000 of driver time the popup
        // is back on top with its result.
        assertTrue(driver.top() instanceof NetflowFakeEnhancedSignalActivity);
        driver.advance(10000);

        assertTrue(driver.top() == window);
        assertEquals("网络已优化到最佳状态", text(window, R.id.tv_result));
    }

    @Test
    public void cellularConnectionPopupOpensTheFreeWifiTab() throws Exception {
        startInBackground();
        // the user swiped the app's screens away; its detect service runs on
        driver.top().finish();
        // Settling makes the finish take effect before the network changes.
        driver.settle();
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
        connectivityChanges(3);

        DetectWindow window = (DetectWindow) driver.top();
        assertEquals("手机流量", text(window, R.id.tv_title));
        driver.click(window.findViewById(R.id.btn_action));

        assertTrue(window.isFinishing());
        // With the popup finishing, the driver's first activity is the MainActivity it started.
        // Its intent carries the free Wi-Fi tab's id.
        Activity opened = driver.activities().get(0);
        assertTrue(opened instanceof MainActivity);
        assertEquals("native_wifi_free", opened.getIntent().getStringExtra("currCheckId"));
    }

    @Test
    public void connectionsStayQuietInFrontAndWithinTheWifiPromptsHours() throws Exception {
        driver.reachMainScreen();
        setForeground(true);
        connectWifi("Office");
        // While the process is in the foreground, four broadcasts leave MainActivity on top.
        connectivityChanges(4);
        assertTrue(driver.top() instanceof MainActivity);

        setForeground(false);
        // Back in the background, one broadcast brings the popup. Once it is closed through
        // iv_close2, a further broadcast brings none.
        connectivityChanges(1);
        DetectWindow window = (DetectWindow) driver.top();
        driver.click(window.findViewById(R.id.iv_close2));
        connectivityChanges(1);

        assertTrue(driver.top() instanceof MainActivity);
    }

    private void startInBackground() throws Exception {
        driver.reachMainScreen();
        setForeground(false);
    }

    private void setForeground(boolean foreground) {
        // A single entry with this app's process name and pid. An importance of FOREGROUND or
        // CACHED is what marks the app as in front or in the background.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    /**
     * nonLocalizedLabel gives the label the package manager reports, with no string resource
     * needed.
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void collect(String packageName) {
        // The collect service's single-package command runs synchronously on the test thread,
        // independent of the app's start.
        Intent intent = new Intent(app, AppCollectService.class).setAction("CMD_COLLECT_SINGLE").putExtra("PARAMS_PACKAGE", packageName);
        Robolectric.buildIntentService(AppCollectService.class, intent).create().handleIntent();
    }

    private void waitForFile(String name) throws InterruptedException {
        File file = new File(AppInfoUtil.getAppInfoDir(app), name);
        // Polls real time for up to 100 x 50 ms = 5 s, because the file is written outside the
        // driver's simulated time. The assertion fails if it is still missing.
        for (int i = 0; i < 100 && !file.isFile(); i++) Thread.sleep(50);
        assertTrue(file.isFile());
    }

    private void connectWifi(String ssid) {
        // TYPE_WIFI with subtype 0, connected and available, set as the active network.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is set as given; the popup's title shows it unchanged, as "Office".
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private void connectivityChanges(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            // Each broadcast is settled before the next, so the app handles them one at a time.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            driver.settle();
        }
        driver.advance(600);
    }

    private static String text(Activity activity, int id) {
        // Throws if the id is missing from the activity or is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
