/*
 * The tests drive the launch path under Robolectric through AppDriver. They cover privacy consent,
 * the storage permission, the splash with and without network, the splash config flags, and the
 * tab bar built from a template in preferences or from the in-process AppServer. They also cover
 * review mode against money mode, Back, the new user's rewards and the unlock source. Tests that
 * need the server start it on a free port, point UrlConfig at it and stop it in finally. Tests
 * that start the app again in the same process replace the driver, and teardown destroys whichever
 * driver is current.
 */
package vip.qufenqian.crayfish.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import config.UrlConfig;
import kit.base.core.event.TabSwitchEvent;
import module.common.core.helper.ForegroundStateHolder;
import vip.qfq.component.navigation.IQfqModule;
import vip.qfq.component.navigation.QfqModuleManager;
import vip.qfq.component.sdk.QfqManager;
import vip.qfq.component.splash.QfqPrivacyActivity;
import vip.qfq.component.splash.QfqSplashActivity;
import vip.qfq.component.splash.QfqSplashConfig;
import vip.qfq.component.splash.QfqSplashManager;
import vip.qfq.component.util.QfqPreferencesUtil;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qufenqian.crayfish.AppDriver;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.screen.UnlockNotifyActivity;
import vip.qufenqian.crayfish.util.PrefUtils;
import vip.qufenqian.crayfish.view.RedPacketRainView;
import vip.qufenqian.networkbao.R;
import vip.qufenqian.server.AppServer;

/**
 * The app's start from its launcher: privacy consent, permissions, splash, the main screen's tabs and Back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Some tests replace this field to start the app again, so tearDown always acts on the latest
     * driver.
     */
    private AppDriver driver;

    @Before
    public void setUp() {
        driver = new AppDriver();
        // guidesSeen is called before any launch in every test.
        driver.guidesSeen();
    }

    @After
    public void tearDown() {
        driver.destroyAll();
        // UnlockNotifyActivity.unlockSource is static and is set by one test, so it is cleared
        // here to keep it from reaching the next test.
        UnlockNotifyActivity.unlockSource = null;
    }

    @Test
    public void privacyAcceptedIsKeptAndTheSplashAsksForStorage() throws Exception {
        // Nothing in preferences says consent was given, so the first launch lands on the privacy
        // screen.
        Activity privacy = driver.launch();
        assertTrue(privacy instanceof QfqPrivacyActivity);

        driver.click(privacy.findViewById(R.id.tv_positive));

        assertTrue(driver.top() instanceof QfqSplashActivity);
        // Acceptance is stored under HAS_SHOW_PRIVACY. Other tests set this key themselves to
        // start past the privacy screen.
        assertTrue(QfqPreferencesUtil.getBoolean(app, "HAS_SHOW_PRIVACY"));
        ShadowActivity.PermissionsRequest request = driver.pendingPermission();
        // Request code 70, with storage write as the first permission, identifies the splash's
        // storage request.
        assertEquals(70, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
    }

    @Test
    public void privacyRefusedTwiceClosesTheAppAndTheNextStartHasOneMainScreen() throws Exception {
        // The guide counter starts at 0. A main screen that reacts to the splash's end raises it
        // to 1.
        PrefUtils.putInt(app, "netflow_show_guide_acceleration", 0);
        // the process runs already (its SDK has reported) when the user starts the app
        boolean[] sdkReported = {false};
        QfqManager.getInstance().addCallback(success -> sdkReported[0] = true);
        // Returns once the callback has set the flag.
        driver.await(() -> sdkReported[0]);
        Activity privacy = driver.launch();
        // Before consent the driver's first activity must be a MainActivity, or the cast fails. It
        // is kept to check later that it stays unbound.
        MainActivity closed = (MainActivity) driver.activities().get(0);
        driver.click(privacy.findViewById(R.id.tv_negative));
        // The first refusal turns the privacy screen into a second prompt with a new title. Only
        // the second refusal closes the app.
        assertEquals("温馨提示", ((TextView) privacy.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(driver.top() instanceof QfqPrivacyActivity);

        driver.click(privacy.findViewById(R.id.tv_negative));

        assertTrue(driver.activities().isEmpty());
        // Refusing stores no consent.
        assertFalse(QfqPreferencesUtil.getBoolean(app, "HAS_SHOW_PRIVACY"));
        // the closed main screen did not come back: the accelerate guide was not shown
        assertEquals(0, PrefUtils.getInt(app, "netflow_show_guide_acceleration"));

        // started again in the same process and accepted: only the new main screen hears the splash's end
        driver.click(driver.launch().findViewById(R.id.tv_positive));
        // Once storage is granted and 3500 of splash time has passed, the new MainActivity is the
        // only activity.
        driver.answerPermissions(true);
        driver.advance(3500);
        MainActivity main = (MainActivity) driver.top();
        assertEquals(1, driver.activities().size());
        // floatingBinder shows which screen bound the floating ball's service: the closed one did
        // not, and the new one did.
        assertNull(closed.floatingBinder);
        assertNotNull(main.floatingBinder);
        // The first dialog has a dialogRoot view, and the guide counter has gone from 0 to 1.
        assertNotNull(driver.dialogs().get(0).findViewById(R.id.dialogRoot));
        assertEquals(1, PrefUtils.getInt(app, "netflow_show_guide_acceleration"));
    }

    @Test
    public void storageGrantedGoesThroughTheSplashAdToTheMainScreen() throws Exception {
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // The process lifecycle's observer count before launch. After destroyAll it must be back
        // to this number, so the screens removed every observer they added.
        int observers = process.getObserverCount();
        Activity privacy = driver.launch();
        driver.click(privacy.findViewById(R.id.tv_positive));
        driver.answerPermissions(true);

        ViewGroup container = driver.top().findViewById(R.id.splash_container);
        // The splash ad's placeholder is the first child of splash_container.
        assertEquals("开屏广告\n点击跳过", ((TextView) container.getChildAt(0)).getText().toString());
        driver.advance(3500);

        MainActivity main = (MainActivity) driver.top();
        assertEquals(1, driver.activities().size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.qfq_tab_bar).getVisibility());
        // after the splash: the floating ball's service is bound and location is asked for
        assertNotNull(main.floatingBinder);
        // 123 is the code of the location request that follows the splash; the storage request's
        // code was 70.
        assertEquals(123, driver.pendingPermission().requestCode);

        // the system destroys it: nothing holds it any more
        driver.destroyAll();
        // After every screen is destroyed, no service connection is still bound.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertEquals(observers, process.getObserverCount());
    }

    @Test
    public void withoutNetworkTheSplashOffersARetryWhichGoesOnOnceTheNetworkIsBack() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The network is saved to be restored later. With a null active network, the splash shows
        // its retry tip.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Consent is given beforehand so the launch goes straight to the splash.
        driver.consentGiven();
        Activity splash = driver.launch();
        assertEquals("如加载异常, 点击屏幕重试", ((TextView) splash.findViewById(R.id.tipTv)).getText().toString());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        Thread.sleep(900); // the splash takes no tap within 800 ms (wall clock) of a load
        driver.click(splash.findViewById(R.id.splash_container));
        // init asks the server for the template first
        driver.await(() -> splash.findViewById(R.id.tipTv).getVisibility() == View.GONE);
        // A further 3500 lets the splash ad run out and hand over to the main screen.
        driver.advance(3500);

        assertTrue(driver.top() instanceof MainActivity);
    }

    @Test
    public void optionalStorageDeniedStillShowsTheSplashAd() throws Exception {
        // Consent is stored directly, so the launch starts at the splash and its storage request.
        QfqPreferencesUtil.putBoolean(app, "HAS_SHOW_PRIVACY", true);
        driver.launch();
        // With the default config, storage is optional. Denying it still puts one ad view in the
        // container and opens no dialog.
        driver.answerPermissions(false);

        ViewGroup container = driver.top().findViewById(R.id.splash_container);
        assertEquals(1, container.getChildCount());
        assertTrue(driver.dialogs().isEmpty());
    }

    @Test
    public void requiredStorageDeniedAsksAgainAndCancelClosesTheApp() throws Exception {
        QfqPreferencesUtil.putBoolean(app, "HAS_SHOW_PRIVACY", true);
        // A saved config with needPermission set makes the storage permission required.
        QfqSplashConfig config = new QfqSplashConfig();
        config.setNeedPermission(true);
        QfqSplashManager.getInstance().saveQfqSplashConfig(app, config);
        driver.launch();
        driver.answerPermissions(false);

        Dialog dialog = driver.dialogs().get(0);
        // The container is still empty: no ad loads while the required permission is missing.
        assertEquals(0, ((ViewGroup) driver.top().findViewById(R.id.splash_container)).getChildCount());
        driver.click(dialog.findViewById(R.id.tv_negative));

        // Cancel on the re-ask dialog ends every activity.
        assertTrue(driver.activities().isEmpty());
    }

    @Test
    public void interceptorOnTheSplashConfigKeepsTheSplashAway() throws Exception {
        QfqSplashConfig config = new QfqSplashConfig();
        // The intercept callback returns false for any code. The test expects the launch to leave
        // a single MainActivity and no splash.
        config.setIntercept(code -> false);
        QfqSplashManager.getInstance().init(app, config);

        driver.launch();

        assertEquals(1, driver.activities().size());
        assertTrue(driver.top() instanceof MainActivity);
    }

    @Test
    public void tabsSwitchByClickAndByTabSwitchEvent() throws Exception {
        // The template in preferences lists two web tabs with defaultIndex 1, so the walk tab
        // comes up first.
        QfqPreferencesUtil.putString(app, "QFQ_TEMPLATE", "{\"bottomNavigationList\":{\"defaultIndex\":1,\"list\":["
                + "{\"name\":\"qfq_web_netflow\",\"title\":\"流量赚钱\",\"url\":\"home/netflow\"},"
                + "{\"name\":\"qfq_web_walk\",\"title\":\"步数赚钱\",\"url\":\"home/bbyq\"}]}}");
        MainActivity main = driver.reachMainScreen();
        ViewGroup bar = main.findViewById(R.id.qfq_tab_bar);
        // Modules in tab bar order; assertShown pairs them with the bar's children by index.
        List<IQfqModule> tabs = QfqModuleManager.getInstance().getModuleList();
        // the template's default tab is shown, the other one loaded but hidden
        assertShown(bar, tabs, 1);

        driver.click(bar.getChildAt(0));
        assertShown(bar, tabs, 0);

        // The event names the tab by its enum; settle lets the EventBus delivery take effect.
        EventBus.getDefault().post(new TabSwitchEvent(BottomTabEnum.qfq_web_walk));
        driver.settle();
        assertShown(bar, tabs, 1);
    }

    @Test
    public void aHiddenNetflowPageIsStillOutOfSightWhenTheUserComesBack() throws Exception {
        // The mine tab comes first and is the default, so the netflow page is added hidden.
        QfqPreferencesUtil.putString(app, "QFQ_TEMPLATE", "{\"bottomNavigationList\":{\"defaultIndex\":0,\"list\":["
                + "{\"name\":\"QFQ_MINE\",\"title\":\"我的\"},{\"name\":\"qfq_web_netflow\",\"title\":\"流量赚钱\",\"url\":\"home/netflow\"}]}}");
        driver.reachMainScreen();
        // The test expects ForegroundStateHolder to report background after this return, with the
        // netflow page still hidden.
        driver.leaveAndReturn();

        assertTrue(ForegroundStateHolder.getInstance().isInBackground());
    }

    @Test
    public void moneyModeTabBarIsTheServersTemplate() throws Exception {
        // The server is started inside the test and stopped in finally, so other tests run without
        // it.
        UrlConfig.setBaseUrl("http://127.0.0.1:" + AppServer.start(0) + "/");
        try {
            MainActivity main = driver.reachMainScreen();

            // Eleven tabs in the server template's order, and the first one is selected.
            assertEquals(Arrays.asList("网络加速", "流量管理", "流量赚钱", "抢红包", "步数赚钱", "免费WiFi", "看视频", "刷视频",
                    "个人中心", "我的", "设置"), tabTitles(main));
            assertTrue(((ViewGroup) main.findViewById(R.id.qfq_tab_bar)).getChildAt(0).isSelected());
        } finally {
            AppServer.stop();
        }
    }

    @Test
    public void templatesKuaishouTabsShowPlaceholderPagesOfTheirScenesAndTheContentPageHearsItsShowing() throws Exception {
        UrlConfig.setBaseUrl("http://127.0.0.1:" + AppServer.start(0) + "/");
        try {
            MainActivity main = driver.reachMainScreen();
            ViewGroup bar = main.findViewById(R.id.qfq_tab_bar);
            // The log is cleared after the start, so only lines from the two tab taps are
            // collected.
            ShadowLog.clear();

            // Tab positions are found by title, since they follow the template's order.
            driver.click(bar.getChildAt(tabTitles(main).indexOf("看视频")));
            assertTrue(driver.screen().contains("快手内容 场景90009001"));
            driver.click(bar.getChildAt(tabTitles(main).indexOf("刷视频")));
            assertTrue(driver.screen().contains("快手内容 场景90009002"));
            assertFalse(driver.screen().contains("场景90009001"));

            List<String> heard = new ArrayList<>();
            ShadowLog.getLogsForTag("ContentPage").forEach(l -> heard.add(l.msg));
            // The first video page logs Enter when shown and Leave when the second video tab is
            // tapped. The second page adds no line under this tag.
            assertEquals(Arrays.asList("position: 0页面Enter", "position: 0页面Leave"), heard);
        } finally {
            AppServer.stop();
        }
    }

    @Test
    public void reviewModeListsNativeToolsOnlyAndMoneyModeTheDefaultListWhenTheServerIsDown() throws Exception {
        UrlConfig.setBaseUrl("http://127.0.0.1:" + AppServer.start(0) + "/");
        // The base URL is kept but the server is stopped, so every request fails.
        AppServer.stop();
        // setAppOpen false is review mode, where every module's name must start with native_.
        QfqSdkInnerApi.setAppOpen(app, false);
        driver.reachMainScreen();
        for (IQfqModule tab : QfqModuleManager.getInstance().getModuleList()) {
            assertTrue(tab.getConfig().getName().startsWith("native_"));
        }
        driver.destroyAll();

        QfqSdkInnerApi.setAppOpen(app, true);
        // A new driver gives a second start in the same process, now in money mode. With no
        // server, the seven-tab default list appears.
        driver = new AppDriver();
        MainActivity main = driver.reachMainScreen();
        assertEquals(Arrays.asList("网络加速", "流量管理", "流量赚钱", "抢红包", "步数赚钱", "免费WiFi", "个人中心"), tabTitles(main));
    }

    @Test
    public void backInReviewModeLeavesTheApp() throws Exception {
        QfqSdkInnerApi.setAppOpen(app, false);
        MainActivity main = driver.reachMainScreen();

        // In review mode, Back finishes every activity and kills the process, as ShadowProcess
        // records.
        main.onBackPressed();
        driver.settle();

        assertTrue(driver.activities().isEmpty());
        assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void backInMoneyModeOffersTheVideoAndItsCoinsInsteadOfLeaving() throws Exception {
        int port = AppServer.start(0);
        try {
            UrlConfig.setBaseUrl("http://127.0.0.1:" + port + "/");
            MainActivity main = driver.reachMainScreen();
            // The new user's popups are closed first, so the dialog Back opens is the first one.
            driver.closeNewUserRewards();

            main.onBackPressed();
            driver.settle();
            // Back leaves main running. Its dialog's top button starts a video, 15000 plays it
            // out, and the close icon returns to main.
            assertFalse(main.isFinishing());
            driver.click(driver.dialogs().get(0).findViewById(R.id.popTopBtn));
            Activity video = driver.top();
            driver.advance(15000);
            driver.click(video.findViewById(R.id.bxm_sdk_iv_clsoe));
            // Waits for the server's reply, which brings the reward popup.
            driver.await(() -> !driver.dialogs().isEmpty());

            assertTrue(driver.top() == main);
            // The Back offer pays 50 coins.
            assertEquals("+50金币", ((TextView) driver.dialogs().get(0).findViewById(R.id.popRewardTv)).getText().toString());
        } finally {
            AppServer.stop();
        }
    }

    @Test
    public void newUserGetsTheWelcomeRewardAndTheSignInRainAndDialogOnlyOnceADayAndNotInReviewMode() throws Exception {
        int port = AppServer.start(0);
        try {
            UrlConfig.setBaseUrl("http://127.0.0.1:" + port + "/");
            // a start in review mode offers neither, and claims neither on the server
            QfqSdkInnerApi.setAppOpen(app, false);
            // In review mode, after 500 ms of real time and 1500 of driver time, there is no
            // dialog and content's last child is not the rain view.
            ViewGroup content = driver.reachMainScreen().findViewById(android.R.id.content);
            Thread.sleep(500);
            driver.advance(1500);
            assertTrue(driver.dialogs().isEmpty());
            assertFalse(content.getChildAt(content.getChildCount() - 1) instanceof RedPacketRainView);
            driver.destroyAll();
            QfqSdkInnerApi.setAppOpen(app, true);
            driver = new AppDriver();
            MainActivity main = driver.reachMainScreen();
            content = main.findViewById(android.R.id.content);
            // the welcome reward's popup, and a second into the rain the sign-in's dialog
            Dialog welcome = null;
            Dialog signIn = null;
            // Up to 100 rounds with a 20 ms real sleep each. Driver time advances by 100 per round
            // until the sign-in dialog is found, then rounds only settle. The welcome popup is
            // recognised by popTitleTv and the sign-in dialog by confirmBtn.
            for (int i = 0; i < 100 && (welcome == null || signIn == null); i++) {
                Thread.sleep(20);
                if (signIn == null) driver.advance(100); else driver.settle();
                for (Dialog d : driver.dialogs()) {
                    if (d.findViewById(R.id.popTitleTv) != null) welcome = d;
                    if (d.findViewById(R.id.confirmBtn) != null) signIn = d;
                }
            }
            // While the rain runs, it is the last child of content.
            assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof RedPacketRainView);
            assertEquals("充电奖励", ((TextView) welcome.findViewById(R.id.popTitleTv)).getText().toString());
            assertEquals("+100金币", ((TextView) welcome.findViewById(R.id.popRewardTv)).getText().toString());
            driver.click(welcome.findViewById(R.id.popCloseIv));

            // the sign-in's video, then the day's sign-in coins
            driver.click(signIn.findViewById(R.id.confirmBtn));
            Activity video = driver.top();
            driver.advance(15000);
            driver.click(video.findViewById(R.id.bxm_sdk_iv_clsoe));
            driver.await(() -> !driver.dialogs().isEmpty());
            // After the sign-in video the reward popup shows 100 coins.
            assertEquals("+100金币", ((TextView) driver.dialogs().get(0).findViewById(R.id.popRewardTv)).getText().toString());
            driver.click(driver.dialogs().get(0).findViewById(R.id.popCloseIv));

            // the same day's second start: the server has both claims
            driver.destroyAll();
            // A third start in the same process. With both claims already recorded on the server,
            // neither the popups nor the rain show.
            driver = new AppDriver();
            content = driver.reachMainScreen().findViewById(android.R.id.content);
            Thread.sleep(500);
            driver.advance(1500);
            assertTrue(driver.dialogs().isEmpty());
            assertFalse(content.getChildAt(content.getChildCount() - 1) instanceof RedPacketRainView);
        } finally {
            AppServer.stop();
        }
    }

    @Test
    public void unlockSourceReachesTheSplashAsItsCode() throws Exception {
        MainActivity main = driver.reachMainScreen();
        // The source is set after the main screen is reached and before the app is left and
        // resumed.
        UnlockNotifyActivity.unlockSource = "unlock_screen";

        driver.leaveAndReturn();

        QfqSplashActivity splash = (QfqSplashActivity) driver.top();
        // The splash receives the source as its code extra, and the static is cleared once it has
        // been used.
        assertEquals("unlock_screen", splash.getIntent().getStringExtra("code"));
        assertNull(UnlockNotifyActivity.unlockSource);
    }

    private static void assertShown(ViewGroup bar, List<IQfqModule> tabs, int pos) {
        // Exactly the page at pos must be added and not hidden, and only its button selected. Each
        // message names the index that failed.
        for (int i = 0; i < tabs.size(); i++) {
            Fragment page = tabs.get(i).getFragment();
            assertEquals("tab " + i, i == pos, page.isAdded() && !page.isHidden());
            assertEquals("button " + i, i == pos, bar.getChildAt(i).isSelected());
        }
    }

    /**
     * Each tab bar child is cast to TextView, and its text is taken as the title.
     */
    private static List<String> tabTitles(Activity main) {
        ViewGroup bar = main.findViewById(R.id.qfq_tab_bar);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            titles.add(((TextView) bar.getChildAt(i)).getText().toString());
        }
        return titles;
    }
}
