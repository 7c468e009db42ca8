/*
 * Runs the netflow screens against a faked system: apps, uids and sizes, traffic per uid and time,
 * usage events, Wi-Fi state, traffic totals and memory figures are all set here, then the tests
 * reach the main screen through AppDriver and tap or start screens. Screens load their lists in
 * the background, so await and a bounded loop poll the adapters while settling the driver. The
 * rows, row and texts helpers lay out a RecyclerView and join the TextViews of its rows into one
 * string, which is what most assertions compare. tearDown destroys every screen and stops the
 * static traffic monitor after each test.
 */
package vip.qufenqian.crayfish.function.netflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import vip.qfq.sdk.ad.activity.QfqWebViewActivity;
import vip.qufenqian.cleaner.boost.BoostActivity;
import vip.qufenqian.cleaner.boost.ScanRamActivity;
import vip.qufenqian.cleaner.junk.JunkActivity;
import vip.qufenqian.crayfish.AppDriver;
import vip.qufenqian.crayfish.function.MainActivity;
import vip.qufenqian.crayfish.network.widget.NetflowAppUsedWidget;
import vip.qufenqian.crayfish.util.DateUtils;
import vip.qufenqian.crayfish.util.PrefUtils;
import vip.qufenqian.networkbao.R;

/**
 * The netflow screens from the app's main screen, with installed apps, usage events and traffic made here.
 */
@RunWith(RobolectricTestRunner.class)
public class NetflowJobsTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own SystemData and
     * AppDriver.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SystemData system = new SystemData();
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() throws Exception {
        // Runs after every test, failing ones included, so open screens and the static traffic
        // monitor do not carry over into the next test.
        driver.destroyAll();
        SystemData.stopTrafficMonitor();
    }

    @Test
    public void rankingTabAsksForUsageAccessThenRanksEachPeriodAndOpensTheDetail() throws Exception {
        SystemData.installApp(app, "com.example.video", "视频", 10100, 0, 10);
        SystemData.installApp(app, "com.example.chat", "聊天", 10101, 0, 10);
        long now = System.currentTimeMillis();
        system.traffic(10100, true, 3 * 1024 * 1024, now - 1000);
        system.traffic(10101, false, 2048, now - 1000);
        // A point 1000 ms after the start of yesterday's range counts only for yesterday's list,
        // not today's.
        system.traffic(10101, true, 8 * 1024 * 1024, DateUtils.getYesterdayRange()[0] + 1000);
        system.install(app);
        // With usage access off, the ranking tab has to send the user to the system's usage access
        // screen.
        SystemData.setUsageAccess(app, false);
        driver.guidesSeen();
        MainActivity main = driver.reachMainScreen();

        View tab = driver.tapTab("native_netflow_mananger").getView();
        // split with limit −1 keeps trailing empty pieces, so pieces − 1 is how many times the
        // settings action appears in the notes; exactly one means the tab asked once, not once per
        // page.
        assertEquals(1, driver.takeNotes().toString().split(Settings.ACTION_USAGE_ACCESS_SETTINGS, -1).length - 1);
        ViewPager pager = tab.findViewById(R.id.viewPager);
        RecyclerView today = list(pager, 0);
        // Without usage access, today's list stays empty.
        assertEquals(0, today.getAdapter().getItemCount());

        // the user switches usage access on and comes back: MainActivity hears it and the lists reload
        SystemData.setUsageAccess(app, true);
        shadowOf(main).callOnActivityResult(20014, Activity.RESULT_OK, null);
        await(today, 2);
        // Today's rows come out largest first: 3 × 1024 × 1024 bytes reads as 3.0 MB, and 2048
        // bytes as 2.0 KB.
        assertEquals("视频 3.0 MB|聊天 2.0 KB", texts(today, R.id.infoTv, R.id.descTv));
        // The indicator's first child holds the period titles; tapping child 1 moves the pager to
        // page 1, yesterday.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
        driver.click(strip.getChildAt(1));
        assertEquals(1, pager.getCurrentItem());
        RecyclerView yesterday = list(pager, 1);
        await(yesterday, 1);
        // Only the 8 MB recorded inside yesterday's range shows on this page; today's traffic does
        // not.
        assertEquals("聊天 8.0 MB", texts(yesterday, R.id.infoTv, R.id.descTv));

        // The first row of today's list is the video app, and tapping it opens the detail screen
        // titled for today.
        driver.click(rows(today).get(0));
        Activity detail = driver.top();
        assertTrue(detail instanceof NetflowAppUsageDetailActivity);
        assertEquals("今日使用详情", ((TextView) detail.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void detailShowsTrafficAndSessionsLongerThanFiveSecondsAndLinksToTheSystemDataUsage() throws Exception {
        SystemData.installApp(app, "com.example.video", "视频", 10100, 0, 10);
        // Events start one minute into today so that every session falls inside today's range.
        long t = DateUtils.getTodayRange()[0] + 60_000;
        UsageStatsManager usage = app.getSystemService(UsageStatsManager.class);
        shadowOf(usage).addEvent("com.example.video", t, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // Foreground at t and background at t + 65 000 ms is a 65 s session, shown as "1分钟 5秒".
        shadowOf(usage).addEvent("com.example.video", t + 65_000, UsageEvents.Event.MOVE_TO_BACKGROUND);
        shadowOf(usage).addEvent("com.android.launcher", t + 65_000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // This second session lasts only 3 s (100 000 → 103 000 ms), so it is left out of the
        // count and of the session rows.
        shadowOf(usage).addEvent("com.example.video", t + 100_000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(usage).addEvent("com.example.video", t + 103_000, UsageEvents.Event.MOVE_TO_BACKGROUND);
        shadowOf(usage).addEvent("com.android.launcher", t + 103_000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        MainActivity main = driver.reachMainScreen();

        // The traffic figures are passed in directly: 3 × 1024 × 1024 becomes "3.0 MB" and 2048
        // becomes "2.0 KB" in the header row.
        NetflowAppUsageDetailActivity.start(main, "com.example.video", 3 * 1024 * 1024, 2048, 0);
        driver.settle();
        RecyclerView list = driver.top().findViewById(R.id.recyclerView);
        // Four rows: the header at 0, the summary at 2 and the single kept session at 3; row 1 is
        // not checked.
        await(list, 4);

        List<View> rows = rows(list);
        assertEquals("视频 WiFi: 3.0 MB 移动数据: 2.0 KB", texts(rows.get(0), R.id.titleTv, R.id.infoTv1, R.id.infoTv2));
        // The count is 1 because only the 65 s session passes the five-second cut.
        assertEquals("使用1次 1分钟 5秒", texts(rows.get(2), R.id.titleTv, R.id.infoTv));
        assertEquals("1分钟 5秒", ((TextView) rows.get(3).findViewById(R.id.infoTv3)).getText().toString());
        driver.click(rows.get(0).findViewById(R.id.linkTv));
        assertTrue(driver.takeNotes().toString().contains("android.settings.DATA_USAGE_SETTINGS"));
    }

    @Test
    public void softwareManagerListsUserAppsWithSizeAndUninstallsTheSelected() throws Exception {
        SystemData.installApp(app, "com.example.video", "视频", 10100, 0, 3072);
        SystemData.installApp(app, "com.example.game", "游戏", 10102, 0, 10);
        // FLAG_SYSTEM keeps this app out of the list, which is why only two rows are awaited.
        SystemData.installApp(app, "com.android.sys", "系统", 1000, ApplicationInfo.FLAG_SYSTEM, 10);
        MainActivity main = driver.reachMainScreen();

        main.startActivity(new Intent(main, NetflowSoftwareManagerActivity.class));
        driver.settle();
        Activity manager = driver.top();
        RecyclerView list = manager.findViewById(R.id.recyclerView);
        await(list, 2);
        View video = row(list, "视频");
        // A size of 3072 bytes shows as "3.0 KB".
        assertEquals("3.0 KB", ((TextView) video.findViewById(R.id.descTv)).getText().toString());
        driver.click(video);
        assertTrue(((CheckBox) video.findViewById(R.id.cbx)).isChecked());
        TextView uninstall = manager.findViewById(R.id.uninstallTv);
        // The uninstall label carries the number of checked apps.
        assertEquals("卸载 (1款)", uninstall.getText().toString());

        // the system's uninstall prompt is cancelled: the app is still there and comes back
        driver.click(uninstall);
        assertTrue(driver.takeNotes().toString().contains(Intent.ACTION_DELETE));
        // After the cancelled prompt the list reloads to the same two apps, and the label drops
        // its count because the selection is cleared.
        await(list, 2);
        assertEquals("卸载", uninstall.getText().toString());
        // confirmed this time: the app is gone
        driver.click(row(list, "视频"));
        driver.click(uninstall);
        // The package manager shadow removes the package before the result arrives, so the reload
        // finds only the game.
        shadowOf(app.getPackageManager()).deletePackage("com.example.video");
        shadowOf(manager).callOnActivityResult(1, Activity.RESULT_OK, null);
        // Polls for up to 100 × 20 ms while settling, and does not fail inside the loop; the next
        // assertion decides.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() != 1; i++) {
            Thread.sleep(20);
            driver.settle();
        }
        assertEquals("游戏", texts(list, R.id.infoTv));
        // the user leaves while the list is read again: its progress dialog goes with the screen
        shadowOf(manager).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        manager.finish();
        driver.settle();
        // No ProgressDialog may outlive the finished screen.
        assertTrue(driver.dialogs().stream().noneMatch(d -> d instanceof ProgressDialog));
    }

    @Test
    public void widgetAddedToTheHomeScreenShowsTodaysTraffic() throws Exception {
        // the phone has been on for an hour, and today's count began at 1000 bytes of its totals
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        // Storing now as the stats date makes the stored 1000 bytes count as today's starting
        // point.
        PrefUtils.putLong(app, "key_traffic_stats_date", System.currentTimeMillis());
        PrefUtils.putLong(app, "key_today_traffic_stats_bytes", 1000);
        // Totals are 4096 received + 1000 sent = 5096, minus the 1000-byte start = 4096 bytes,
        // shown as "4.0 KB".
        ShadowTrafficStats.setTotalRxBytes(4096);
        ShadowTrafficStats.setTotalTxBytes(1000);
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Before the widget exists, isAdded must be false; after createWidget it must be true.
        assertFalse(NetflowAppUsedWidget.isAdded(app));

        int id = shadowOf(widgets).createWidget(NetflowAppUsedWidget.class, R.layout.netflow_widget_app_used);

        assertTrue(NetflowAppUsedWidget.isAdded(app));
        assertEquals("4.0 KB", ((TextView) shadowOf(widgets).getViewFor(id).findViewById(R.id.trafficTv)).getText().toString());
    }

    @Test
    public void accelerateTabShowsTheNetworkItsSpeedAndAcceleratesOnlyWhileConnected() throws Exception {
        // The Wi-Fi named "Home" at −50 is what the tab shows as connected with the "优秀" level.
        SystemData.connectWifi(app, "Home", -50);
        driver.guidesSeen();
        MainActivity main = driver.reachMainScreen();
        driver.tapTab("native_netflow_accelerate");

        assertEquals("Home WiFi已连接 优秀 网络延迟点击优化", texts(main.getWindow().getDecorView(), R.id.networkNameTv, R.id.networkStatusTv, R.id.networkLevelTv, R.id.accelerateTv));
        ShadowTrafficStats.setTotalRxBytes(10000);
        // Two one-second steps let the tab sample the received total before and after the change:
        // 12048 − 10000 = 2048 bytes in 1000 ms, shown as "2.0 KB/s".
        driver.advance(1000);
        ShadowTrafficStats.setTotalRxBytes(12048);
        driver.advance(1000);
        assertEquals("2.0 KB/s", ((TextView) main.findViewById(R.id.networkSpeedTv)).getText().toString());

        driver.click(main.findViewById(R.id.accelerateTv));
        // While connected, the button opens the RAM scan, and after coming back its label reads
        // "一键加速".
        assertTrue(driver.top() instanceof ScanRamActivity);
        driver.top().finish();
        driver.settle();
        assertEquals("一键加速", ((TextView) main.findViewById(R.id.accelerateTv)).getText().toString());

        // the connection drops: the system's broadcast reaches the tab, and the button does nothing
        SystemData.disconnect(app);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        driver.settle();
        assertEquals("请检查网络 无网络连接 差 无法加速", texts(main.getWindow().getDecorView(), R.id.networkNameTv, R.id.networkStatusTv, R.id.networkLevelTv, R.id.accelerateTv));
        driver.click(main.findViewById(R.id.accelerateTv));
        // Offline, a click opens nothing and the main screen stays on top.
        assertTrue(driver.top() == main);
    }

    @Test
    public void beforeAndroid9TheTabListensToTheCellularSignalUntilItIsDestroyed() throws Exception {
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        driver.guidesSeen();
        driver.consentGiven();
        driver.launch();
        // the tabs are built when the splash ends
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is faked to O_MR1, below Android 9, only while the splash runs out and the tabs
        // are built; finally restores it so later tests see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O_MR1);
        try {
            driver.advance(3500);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The tab built under that SDK level listens for signal strengths.
        assertEquals(PhoneStateListener.LISTEN_SIGNAL_STRENGTHS, shadowOf(phone).getEventFlags());

        driver.destroyAll();
        // Destroying the screens must unregister the listener, leaving no events flagged.
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(phone).getEventFlags());
    }

    @Test
    public void offlineAnHourAfterTheLastAccelerationTheButtonStillCannotAccelerate() throws Exception {
        // The last acceleration is set two hours back (2 × 60 × 60 × 1000 ms), so no recent
        // acceleration can explain the refusal; being offline alone must block it.
        PrefUtils.putLong(app, "netflow_accelerate_lastClicked", System.currentTimeMillis() - 2 * 60 * 60 * 1000L);
        driver.guidesSeen();
        MainActivity main = driver.reachMainScreen();
        driver.tapTab("native_netflow_accelerate");

        SystemData.disconnect(app);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        driver.settle();
        assertEquals("无网络连接 无法加速", texts(main.getWindow().getDecorView(), R.id.networkStatusTv, R.id.accelerateTv));
        driver.click(main.findViewById(R.id.accelerateTv));
        assertTrue(driver.top() == main);
    }

    @Test
    public void phoneBoostTappedRightAfterABoostShowsTheMemoryInUseAndAfterThreeMinutesScansAgain() throws Exception {
        SystemData.connectWifi(app, "Home", -50);
        driver.guidesSeen();
        MainActivity main = driver.reachMainScreen();
        // With no recent boost, the first tap goes to the RAM scan.
        driver.click(main.findViewById(R.id.phoneAccelerationPnl));
        assertTrue(driver.top() instanceof ScanRamActivity);
        driver.top().finish();
        driver.settle();

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 << 30 bytes total and 1 << 30 available leave 3 GiB in use, which the boost screen
        // shows as "3.0 GB" from its value and unit fields.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // the boost screen's ripples repeat without end: frames move on only with the test's clock
        ShadowChoreographer.setPaused(true);
        // Tapped again right after the first boost, the panel opens the boost screen instead of
        // scanning.
        driver.click(main.findViewById(R.id.phoneAccelerationPnl));
        Activity boost = driver.top();
        assertTrue(boost instanceof BoostActivity);
        assertEquals("3.0 GB", texts(boost.getWindow().getDecorView(), R.id.tv_value, R.id.tv_value_unit));
        boost.finish();
        // three minutes on (the host's wall clock does not move with the test's)
        PrefUtils.putLong(app, "LAST_SPEED_UP", PrefUtils.getLong(app, "LAST_SPEED_UP", 0L) - 3 * 60 * 1000);
        driver.settle();
        driver.click(main.findViewById(R.id.phoneAccelerationPnl));
        // Once the stored time is three minutes old, the panel scans again.
        assertTrue(driver.top() instanceof ScanRamActivity);
    }

    @Test
    public void accelerateTabGuidesOnceThenOpensItsToolsMoneyEntriesAndFeedAd() throws Exception {
        SystemData.connectWifi(app, "Home", -50);
        // the tab list's first tab, shown at the start
        MainActivity main = driver.reachMainScreen();

        // first use: the acceleration guide mirrors the network, then each closed guide leads to the next
        Dialog guide = driver.dialogs().get(0);
        // The first guide dialog shows the same network name and status as the tab.
        assertEquals("Home WiFi已连接", texts((View) guide.findViewById(R.id.dialogRoot), R.id.networkNameTv, R.id.networkStatusTv));
        driver.click(guide.findViewById(R.id.closeIv));
        driver.click(driver.dialogs().get(0).findViewById(R.id.closeIv));
        // Three guides are closed in turn, each click hitting the dialog now first in the list;
        // after the third none is left and the red packet guide is marked shown with 1.
        driver.click(driver.dialogs().get(0).findViewById(R.id.closeIv));
        assertTrue(driver.dialogs().isEmpty());
        assertEquals(1, PrefUtils.getInt(app, "netflow_show_guide_redpacket"));

        assertEquals("软件管理", texts((View) main.findViewById(R.id.softwareManagePnl), R.id.infoTv));
        driver.click(main.findViewById(R.id.softwareManagePnl));
        assertTrue(driver.top() instanceof NetflowSoftwareManagerActivity);
        driver.top().finish();
        driver.settle();
        driver.click(main.findViewById(R.id.garbageCleanPnl));
        assertTrue(driver.top() instanceof JunkActivity);
        driver.top().finish();
        driver.settle();

        // The feed ad is expected as the single child of its container.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.ad_container)).getChildCount());
        driver.click(main.findViewById(R.id.turntableIv));
        // The turntable opens the SDK web screen with a URL ending in "game/turntable".
        assertTrue(driver.top().getIntent().getStringExtra(QfqWebViewActivity.EXTRA_URL).endsWith("game/turntable"));
    }

    private static RecyclerView list(ViewPager pager, int page) {
        // The page's fragment is taken from the FragmentPagerAdapter and must already have a view,
        // or this throws.
        return ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.recyclerView);
    }

    /**
     * Polls up to 200 × 20 ms, settling the driver each time, and stops once the count reaches
     * rows; the final check is exact, so extra rows fail as well.
     */
    private void await(RecyclerView list, int rows) throws Exception {
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() < rows; i++) {
            Thread.sleep(20);
            driver.settle();
        }
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    private static List<View> rows(RecyclerView list) {
        // A RecyclerView makes child views only after measure and layout; a fixed 1080 × 1920 pass
        // creates the rows that fit, and only those are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /**
     * Matches on the infoTv text of laid-out rows and fails the test when no row carries the
     * title.
     */
    private static View row(RecyclerView list, String title) {
        for (View row : rows(list)) {
            if (title.equals(((TextView) row.findViewById(R.id.infoTv)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + title);
    }

    private static String texts(RecyclerView list, int... ids) {
        StringBuilder sb = new StringBuilder();
        // Joins rows with "|" and the fields inside a row with spaces, as in "视频 3.0 MB|聊天 2.0
        // KB".
        for (View row : rows(list)) sb.append(sb.length() > 0 ? "|" : "").append(texts(row, ids));
        return sb.toString();
    }

    private static String texts(View row, int... ids) {
        StringBuilder sb = new StringBuilder();
        // Each id must name a TextView inside the row, or the cast or lookup throws.
        for (int id : ids) sb.append(sb.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        return sb.toString();
    }
}
