/*
 * End-to-end Robolectric tests of the free Wi-Fi tab and the screens it leads to, driven from the
 * app's launch through AppDriver, which taps views, advances fake time, and exposes the activity
 * stack, dialogs and permission requests. Each test first fakes the Wi-Fi connection, scan
 * results, location switch and permissions through shadows and small helpers. It then reaches the
 * tab or a launcher shortcut and reads the views back. The list lookups assume the Wi-Fi list
 * keeps a header at position 0. setUp resets static screen flags and turns location and Wi-Fi on
 * before the driver is built.
 */
package vip.qufenqian.crayfish.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennerix.sdk.ad.activity.BxmFullVideoAdActivity;
import com.zennerix.sdk.ad.activity.BxmWebActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kit.base.core.event.RewardEvent;
import vip.qfq.component.splash.QfqSplashActivity;
import vip.qufenqian.cleaner.SuccessActivity;
import vip.qufenqian.cleaner.boost.ScanRamActivity;
import vip.qufenqian.cleaner.junk.JunkActivity;
import vip.qufenqian.crayfish.AppDriver;
import vip.qufenqian.crayfish.function.MainActivity;
import vip.qufenqian.crayfish.function.netflow.NetFlowFakeWifiActivity;
import vip.qufenqian.crayfish.function.netflow.NetflowFakeEnhancedSignalActivity;
import vip.qufenqian.crayfish.function.netflow.NetflowScanWifiActivity;
import vip.qufenqian.crayfish.function.netflow.NetflowShowDesktopGuideActivity;
import vip.qufenqian.crayfish.service.NetworkFloatingService;
import vip.qufenqian.crayfish.util.PrefUtils;
import vip.qufenqian.networkbao.R;

/**
 * The free Wi-Fi tab and the Wi-Fi screens, from the app's start, with Wi-Fi, connectivity and location made by
 * Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiJobsTest {
    /**
     * Fine and coarse location are granted together in the tests that need scan results to be
     * listed.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the same application's services the app itself uses, so shadow settings made
     * through them are what the app sees.
     */
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private final LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        // process-wide flags of the cleaner screens that the tools open
        JunkActivity.cleanState = 0;
        ScanRamActivity.runningFlag = 0;
        SuccessActivity.runningFlag = 0;
        // Location and Wi-Fi start switched on. Tests that need either one off switch it after
        // this point.
        shadowOf(location).setLocationEnabled(true);
        wifi.setWifiEnabled(true);
        driver = new AppDriver();
        driver.guidesSeen();
    }

    @After
    public void tearDown() {
        // The driver tears down what it built, so no screen from one test stays on the stack for
        // the next.
        driver.destroyAll();
    }

    @Test
    public void wifiTabShowsTheConnectionTheToolsTheFreeWifiBlockAndTheScannedNetworks() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        onWifi("Home", "aa:aa:aa:aa:aa:01");
        // Rows come out as Home*, Cafe, Open. The connected Home at -80 is listed first even
        // though the other Home entry has -40. Cafe's stronger entry, -50, puts it above Open at
        // -60, and each name's second entry is dropped.
        scanResults(scan("Cafe", "bb:bb:bb:bb:bb:01", -70, "[WPA2-PSK-CCMP][ESS]"),
                scan("Home", "aa:aa:aa:aa:aa:02", -40, "[WPA2-PSK-CCMP][ESS]"),
                scan("Home", "aa:aa:aa:aa:aa:01", -80, "[WPA2-PSK-CCMP][ESS]"),
                scan("Cafe", "bb:bb:bb:bb:bb:02", -50, "[WPA2-PSK-CCMP][ESS]"),
                scan("Open", "cc:cc:cc:cc:cc:01", -60, "[ESS]"));
        MainActivity main = reachWifiTab();

        // When connected, the SSID appears as the status, the enhance button is visible and the
        // connect button is hidden.
        assertEquals("Home", text(main, R.id.statusTv));
        assertEquals("WiFi连接成功，安全保护中", text(main, R.id.descTv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.enhancedSignalTv).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.connectTv).getVisibility());
        // The tool panel holds four entries. The third one, at index 2, is tapped below and must
        // open the junk cleaner.
        assertEquals(4, ((ViewGroup) main.findViewById(R.id.netflowToolPnl)).getChildCount());
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.adContainerFl)).getChildCount());
        // one row per name: the connected access point first whatever its signal, then the stronger ones
        assertEquals(Arrays.asList("Home*", "Cafe", "Open"), rows(main));

        ViewGroup free = main.findViewById(R.id.fakeWifiRecyclerView);
        // Child 0 of the free list is its title row, and four children are laid out in all.
        assertEquals("附近免费WiFi", ((TextView) free.getChildAt(0).findViewById(R.id.titleTv)).getText().toString());
        assertEquals(4, free.getChildCount());

        driver.click(((ViewGroup) main.findViewById(R.id.netflowToolPnl)).getChildAt(2));
        assertTrue(driver.top() instanceof JunkActivity);
    }

    @Test
    public void freeWifiSignalsAlwaysEndFullAndOfferTheMoneyTab() throws Exception {
        MainActivity main = reachWifiTab();
        // Child 1 is the first free network under the title row.
        driver.click(((ViewGroup) main.findViewById(R.id.fakeWifiRecyclerView)).getChildAt(1));
        Activity signals = driver.top();
        assertTrue(signals instanceof NetFlowFakeWifiActivity);
        RecyclerView list = signals.findViewById(R.id.recyclerView);
        // The screen shows either five or six rows. Names follow a pattern of five capitals and
        // three digits, so the test checks the pattern rather than a fixed value.
        assertTrue(list.getChildCount() == 5 || list.getChildCount() == 6);
        String name = ((TextView) list.getChildAt(0).findViewById(R.id.nameTv)).getText().toString();
        assertTrue(name.matches("[A-Z]{5}[0-9]{3}"));

        driver.click(list.getChildAt(0));
        Dialog dialog = driver.dialogs().get(0);
        assertEquals(name, text(dialog, R.id.titleTv));
        assertEquals("类型: 免费网络", text(dialog, R.id.statusTv));
        assertEquals("连接人数: 10000+人", text(dialog, R.id.infoTv));
        driver.click(dialog.findViewById(R.id.connectBtn));
        assertEquals("线路连接中...", text(dialog, R.id.statusTv));
        // After 3000 ms of connecting, the dialog reports the connections as full and relabels
        // both buttons. The relabelled connect button now leads to the money tab.
        driver.advance(3000);
        assertEquals("附近免费WiFi连接数已满", text(dialog, R.id.statusTv));
        assertEquals("继续尝试", text(dialog, R.id.cancelBtn));
        assertEquals("WiFi赚钱", text(dialog, R.id.connectBtn));

        driver.click(dialog.findViewById(R.id.connectBtn));
        // The identity check shows the existing main screen is brought back rather than a new one
        // being started.
        assertTrue(driver.top() == main);
        assertTrue(tab(main, "流量赚钱").isSelected());
    }

    @Test
    public void signalEnhancementFromTheTabScoresTheSignalThenPlaysTheRewardAd() throws Exception {
        onWifi("Home", "aa:aa:aa:aa:aa:01");
        MainActivity main = reachWifiTab();
        driver.click(main.findViewById(R.id.enhancedSignalTv));
        Activity signal = driver.top();
        assertTrue(signal instanceof NetflowFakeEnhancedSignalActivity);

        // After 5800 ms of fake time the enhancement is done and the score falls between 95 and
        // 99. Another 2000 ms finishes the screen and puts the full-screen reward ad on top.
        driver.advance(5800);
        assertEquals("信号增强完成", text(signal, R.id.statusTv));
        assertTrue(text(signal, R.id.tipTv).matches("您目前的信号评分9[5-9]分"));
        driver.advance(2000);
        assertTrue(signal.isFinishing());
        assertTrue(driver.top() instanceof BxmFullVideoAdActivity);
        // a tap on the ad opens its landing page
        driver.click(driver.top().findViewById(R.id.bxm_sdk_content));
        assertTrue(driver.top() instanceof BxmWebActivity);
    }

    @Test
    public void signalEnhancementAsksForTheAdOnceAndNotWhenTheDetectPopupOpensIt() throws Exception {
        // The subscriber records each RewardEvent posted on the default EventBus. The default bus
        // is process-wide, so the subscriber is unregistered in finally.
        RewardAsks subscriber = new RewardAsks();
        List<RewardEvent> asked = subscriber.asked;
        EventBus.getDefault().register(subscriber);
        try {
            // Started with from set to ACTION_CONNECTED_WIFI, the screen finishes on its own
            // within 8 s of fake time and asks for no ad.
            Intent fromPopup = new Intent(app, NetflowFakeEnhancedSignalActivity.class).putExtra("from", "ACTION_CONNECTED_WIFI");
            Activity quiet = Robolectric.buildActivity(NetflowFakeEnhancedSignalActivity.class, fromPopup).setup().get();
            ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
            assertTrue(quiet.isFinishing());
            assertTrue(asked.isEmpty());

            // Started without that extra, then left with Back and destroyed before its timers end,
            // the screen still posts exactly one request for "wifi_plus_full". Leaving early
            // neither drops the request nor doubles it.
            ActivityController<NetflowFakeEnhancedSignalActivity> left = Robolectric.buildActivity(NetflowFakeEnhancedSignalActivity.class).setup();
            left.get().onBackPressed();
            left.pause().stop().destroy();
            ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
            assertEquals(1, asked.size());
            assertEquals("wifi_plus_full", asked.get(0).adType);
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    @Test
    public void scanWithoutWifiSearchesAndLeadsToTheFreeWifiSignals() throws Exception {
        reachWifiTab();
        // left with Back while it searches: nothing opens afterwards
        Activity left = openScanScreen();
        driver.click(left.findViewById(R.id.animIv));
        left.onBackPressed();
        // The 3000 ms is the same search time the second scan below waits for. With main on top,
        // the finished search opened nothing.
        driver.advance(3000);
        assertTrue(driver.top() instanceof MainActivity);

        Activity scan = openScanScreen();
        // No Wi-Fi connection is faked in this test, so the scan screen shows the not-connected
        // title and the prompt to search.
        assertEquals("WiFi未连接", text(scan, R.id.titleTv));
        assertEquals("点击\n查找免费WiFi", text(scan, R.id.nameTv));

        driver.click(scan.findViewById(R.id.animIv));
        assertEquals("查找中", text(scan, R.id.nameTv));
        driver.advance(3000);
        // After 3000 ms of searching, the scan screen finishes and opens the free Wi-Fi signal
        // list in its place.
        assertTrue(scan.isFinishing());
        assertTrue(driver.top() instanceof NetFlowFakeWifiActivity);
    }

    @Test
    public void scanOnWifiShowsTheNetworkAndLeadsToTheMoneyTabAndTheSignalEnhancement() throws Exception {
        onWifi("Home", "aa:aa:aa:aa:aa:01");
        // the app is closed
        driver.consentGiven();
        Activity scan = openScanScreen();
        assertEquals("您已成功连接网络", text(scan, R.id.titleTv));
        assertEquals("Home", text(scan, R.id.nameTv));
        // When connected, the advert icon is visible, and tapping it selects the money tab on the
        // screen now on top.
        assertEquals(View.VISIBLE, scan.findViewById(R.id.advertIv).getVisibility());
        driver.click(scan.findViewById(R.id.advertIv));
        assertTrue(tab(driver.top(), "流量赚钱").isSelected());

        // tapped again with the app open
        scan = openScanScreen();
        // On the second launch the enhance button finishes the scan screen and opens the signal
        // enhancement screen.
        driver.click(scan.findViewById(R.id.enhancedSignalTv));
        assertTrue(scan.isFinishing());
        assertTrue(driver.top() instanceof NetflowFakeEnhancedSignalActivity);
    }

    @Test
    public void floatingBallOpensTheDesktopPopupWithTheCoinsAndItsShortcuts() throws Exception {
        // Overlay permission is granted so the floating service can add its ball window.
        ShadowSettings.setCanDrawOverlays(true);
        // the ball's process-wide settings as a fresh install has them
        NetworkFloatingService.displayMode = 1;
        NetworkFloatingService.setEnabled(true);
        NetworkFloatingService.setAppInForeground(true);
        NetworkFloatingService.coinText = "88金币";
        try {
            reachWifiTab();
            ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
            // The ball lives in the window manager, not in an activity, so it is found as a
            // TextView among the window manager's views and tapped.
            for (View v : windows.getViews()) {
                if (v instanceof TextView) driver.click(v);
            }
            Activity popup = driver.top();
            assertTrue(popup instanceof NetflowShowDesktopGuideActivity);
            assertEquals("88金币", text(popup, R.id.coinTv));
            // The popup shows the coin text and one ad view. Its phone acceleration shortcut
            // finishes the popup and opens the RAM scan screen.
            assertEquals(1, ((ViewGroup) popup.findViewById(R.id.ad_container)).getChildCount());

            driver.click(popup.findViewById(R.id.phoneAccelerationPnl));
            assertTrue(popup.isFinishing());
            assertTrue(driver.top() instanceof ScanRamActivity);
        } finally {
            NetworkFloatingService.coinText = "";
        }
    }

    /**
     * Nested and static, so EventBus can call it without it holding the test instance.
     */
    public static class RewardAsks {
        final List<RewardEvent> asked = new ArrayList<>();

        @Subscribe
        public void onEvent(RewardEvent event) {
            asked.add(event);
        }
    }

    /**
     * The launcher's "WiFi扫描" shortcut: a new main screen plays its splash, then opens the scan screen over it.
     */
    private Activity openScanScreen() throws Exception {
        assertTrue(driver.openShortcut("WiFi扫描") instanceof QfqSplashActivity);
        // The splash takes 3500 ms of fake time. Afterwards the stack must be exactly the new main
        // screen with the scan screen on top of it.
        driver.advance(3500);
        Activity scan = driver.top();
        assertTrue(scan instanceof NetflowScanWifiActivity);
        assertEquals(2, driver.activities().size());
        assertTrue(driver.activities().get(0) instanceof MainActivity);
        // A further 3000 ms passes before returning, so callers start from the scan screen at that
        // point.
        driver.advance(3000);
        return scan;
    }

    @Test
    public void connectDialogShowsTheSavedPasswordAndRequestsTheNetworkOnAndroid10() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        scanResults(scan("Cafe", "bb:bb:bb:bb:bb:01", -50, "[WPA2-PSK-CCMP][ESS]"));
        // The saved password is stored under "wifi_pwd" followed by the SSID, and the dialog fills
        // it in from there.
        PrefUtils.put(app, "wifi_pwd" + "Cafe", "saved-pass");
        MainActivity main = reachWifiTab();

        driver.click(row(main, 0));
        Dialog dialog = driver.dialogs().get(0);
        EditText pwd = dialog.findViewById(R.id.contentTv);
        assertEquals("连接Cafe", ((TextView) dialog.findViewById(R.id.titleTv)).getText().toString());
        assertEquals("saved-pass", pwd.getText().toString());
        driver.click(dialog.findViewById(R.id.pwdIv));
        // The eye icon switches the field to a visible-password text type.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());

        pwd.setText("new-pass");
        driver.click(dialog.findViewById(R.id.confirmBtn));
        // Confirming saves the typed password under the same key before any network becomes
        // available.
        assertEquals("new-pass", PrefUtils.get(app, "wifi_pwd" + "Cafe", ""));
        // At the test's default SDK level the connect goes through a network request, whose
        // callback is registered with ConnectivityManager. The test then calls onAvailable itself
        // with a shadow network.
        ConnectivityManager.NetworkCallback callback = shadowOf(connectivity).getNetworkCallbacks().iterator().next();
        Network network = ShadowNetwork.newInstance(7);
        callback.onAvailable(network);
        assertFalse(dialog.isShowing());
        // the request is held while the network is used, and released when it is lost
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().contains(callback));
        assertEquals(network, connectivity.getBoundNetworkForProcess());
        // Losing the network unregisters the callback and clears the process binding.
        callback.onLost(network);
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        assertNull(connectivity.getBoundNetworkForProcess());
    }

    @Test
    public void beforeAndroid10EachSecurityTypeGetsItsKeyAndTheFirstNetworkIdZeroIsEnabled() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        scanResults(scan("Open", "cc:cc:cc:cc:cc:01", -40, "[ESS]"),
                scan("Old", "dd:dd:dd:dd:dd:01", -50, "[WEP][ESS]"),
                scan("Cafe", "bb:bb:bb:bb:bb:01", -60, "[WPA2-PSK-CCMP][ESS]"));
        MainActivity main = reachWifiTab();
        // SDK_INT is forced to Android 9 so the WifiManager configuration path runs. The field is
        // static and shared, so it is restored in finally.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            // Rows follow signal strength, so Open at -40 is row 0, Old at -50 row 1 and Cafe at
            // -60 row 2. They are added as network ids 0, 1 and 2 in that order.
            connect(main, 0, "");
            connect(main, 1, "wep-key");
            connect(main, 2, "wpa-pass");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        WifiConfiguration open = shadowOf(wifi).getWifiConfiguration(0);
        assertEquals("\"Open\"", open.SSID);
        assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        // Network id 0, the first one added, must still be enabled, and the configuration must be
        // saved.
        assertTrue(shadowOf(wifi).isNetworkEnabled(0));
        assertTrue(shadowOf(wifi).wasConfigurationSaved());
        WifiConfiguration wep = shadowOf(wifi).getWifiConfiguration(1);
        // The WEP key is quoted into wepKeys[0] and no pre-shared key is set. The WPA password is
        // quoted into preSharedKey with WPA_PSK key management, and id 2 is the last network
        // enabled.
        assertEquals("\"wep-key\"", wep.wepKeys[0]);
        assertNull(wep.preSharedKey);
        WifiConfiguration wpa = shadowOf(wifi).getWifiConfiguration(2);
        assertEquals("\"wpa-pass\"", wpa.preSharedKey);
        assertTrue(wpa.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertEquals(2, (int) shadowOf(wifi).getLastEnabledNetwork().first);
    }

    @Test
    public void withoutLocationPermissionTheListAsksForItAndTheGrantFillsIt() throws Exception {
        scanResults(scan("Cafe", "bb:bb:bb:bb:bb:01", -50, "[WPA2-PSK-CCMP][ESS]"));
        MainActivity main = reachWifiTab();
        // Without permission the list holds one placeholder row, and the header button offers to
        // grant it. The request uses code 123, and granting it fills the list and hides the
        // button.
        assertEquals(Arrays.asList("没有权限"), rows(main));
        TextView more = header(main).findViewById(R.id.moreTv);
        assertEquals("立即授权", more.getText().toString());

        driver.click(more);
        assertEquals(123, driver.pendingPermission().requestCode);
        driver.answerPermissions(true);

        assertEquals(Arrays.asList("Cafe"), rows(main));
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void grantingLocationOnTheMainScreenShowsTheNetworkNameTheSystemWithheld() throws Exception {
        onWifi("<unknown ssid>", "aa:aa:aa:aa:aa:01");
        MainActivity main = reachWifiTab();
        // Without location the system reports the "<unknown ssid>" placeholder name, which the
        // status shows as empty text.
        assertEquals("", text(main, R.id.statusTv));

        // with location granted the system tells the name
        onWifi("Home", "aa:aa:aa:aa:aa:01");
        // Once the faked connection reports the real name, answering the pending permission
        // request yes makes the status show it.
        driver.answerPermissions(true);
        assertEquals("Home", text(main, R.id.statusTv));
    }

    @Test
    public void locationSwitchedOffIsToldAndTheListComesBackWhenItIsOn() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        scanResults(scan("Cafe", "bb:bb:bb:bb:bb:01", -50, "[WPA2-PSK-CCMP][ESS]"));
        MainActivity main = reachWifiTab();

        shadowOf(location).setLocationEnabled(false);
        // Switching location off and settling shows a toast, a placeholder row and a header button
        // that opens location settings.
        driver.settle();
        assertEquals("请打开GPS", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("请打开定位"), rows(main));
        TextView more = header(main).findViewById(R.id.moreTv);
        assertEquals("开启定位", more.getText().toString());
        // The first takeNotes call discards earlier notes, so the second returns what the click
        // produced.
        driver.takeNotes();
        driver.click(more);
        assertTrue(driver.takeNotes().get(0).contains("LOCATION_SOURCE_SETTINGS"));

        shadowOf(location).setLocationEnabled(true);
        driver.settle();
        assertEquals(Arrays.asList("Cafe"), rows(main));
    }

    @Test
    public void wifiOffIsToldAndSwitchingItOnStartsAScanThatFillsTheList() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        // Wi-Fi is off before the tab is reached. The receiver counts scan-results broadcasts so
        // the test can check that switching Wi-Fi on triggers exactly one scan.
        wifi.setWifiEnabled(false);
        scanResults(scan("Cafe", "bb:bb:bb:bb:bb:01", -50, "[WPA2-PSK-CCMP][ESS]"));
        List<Intent> scans = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scans.add(intent);
            }
        }, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        MainActivity main = reachWifiTab();
        assertEquals(Arrays.asList("请打开WiFi"), rows(main));
        TextView more = header(main).findViewById(R.id.moreTv);
        assertEquals("立即开启", more.getText().toString());
        driver.takeNotes();
        driver.click(more);
        assertTrue(driver.takeNotes().get(0).contains("WIFI_SETTINGS"));

        wifi.setWifiEnabled(true);
        // The state-changed broadcast is sent by hand. Settling then lets the app react with a
        // scan and refill the list.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        driver.settle();

        assertEquals(1, scans.size());
        assertEquals(Arrays.asList("Cafe"), rows(main));
    }

    /**
     * Opens a row's dialog, types the password, which is empty for an open network, and confirms.
     */
    private void connect(MainActivity main, int row, String password) throws Exception {
        driver.click(row(main, row));
        Dialog dialog = driver.dialogs().get(0);
        ((EditText) dialog.findViewById(R.id.contentTv)).setText(password);
        driver.click(dialog.findViewById(R.id.confirmBtn));
    }

    private MainActivity reachWifiTab() throws Exception {
        // the app's start starts DetectService: network state, its monitor, the permission holder, the receivers
        MainActivity main = driver.reachMainScreen();
        driver.click(tab(main, "免费WiFi"));
        return main;
    }

    /**
     * Returns the first tab bar child whose text equals title, or null if none does. Every child
     * is assumed to be a TextView.
     */
    private static View tab(Activity main, String title) {
        ViewGroup bar = main.findViewById(R.id.qfq_tab_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (title.contentEquals(((TextView) bar.getChildAt(i)).getText())) return bar.getChildAt(i);
        }
        return null;
    }

    private static ViewGroup header(Activity main) {
        // Child 0 is the header, so row adds one to skip it. Only rows laid out on screen can be
        // reached this way.
        return (ViewGroup) ((RecyclerView) main.findViewById(R.id.wifiRecyclerView)).getChildAt(0);
    }

    private static View row(Activity main, int position) {
        return ((RecyclerView) main.findViewById(R.id.wifiRecyclerView)).getChildAt(position + 1);
    }

    /**
     * The list's rows under its header: a network's name with * when connected, or a placeholder row's text.
     */
    private static List<String> rows(Activity main) {
        RecyclerView list = main.findViewById(R.id.wifiRecyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Placeholder rows are bare TextViews. Network rows carry a status view whose
            // visibility marks the connected one.
            if (row instanceof TextView) {
                rows.add(((TextView) row).getText().toString());
            } else {
                boolean connected = row.findViewById(R.id.statusTv).getVisibility() == View.VISIBLE;
                rows.add(((TextView) row.findViewById(R.id.nameTv)).getText() + (connected ? "*" : ""));
            }
        }
        return rows;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void onWifi(String ssid, String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void scanResults(ScanResult... results) {
        // the system hands the app a fresh list each time
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(results)));
    }

    private static ScanResult scan(String ssid, String bssid, int level, String capabilities) {
        // ScanResult's public fields are set directly, so each result carries exactly the SSID,
        // BSSID, level and capabilities the test gives.
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = level;
        result.capabilities = capabilities;
        return result;
    }
}
