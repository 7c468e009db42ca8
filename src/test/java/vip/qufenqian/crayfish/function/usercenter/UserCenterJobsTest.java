/*
 * Tests the user-centre, mine and settings tabs and the screens their rows open, through an
 * AppDriver that starts the app, taps tabs, clicks and settles pending work. Rows are the infoTv
 * titles of the last shown RecyclerView with id recyclerView on a screen, and rows are clicked by
 * title. Some tests start the local AppServer on a free port, point UrlConfig at it and stop it in
 * finally. setUp empties the rows appended to the QfqUserManager singleton, and tearDown destroys
 * the driver's activities.
 */
package vip.qufenqian.crayfish.function.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import config.UrlConfig;
import vip.qfq.component.manager.QfqComponentManager;
import vip.qfq.component.storage.QfqExtModel;
import vip.qfq.component.user.QfqUserManager;
import vip.qfq.sdk.ad.QfqAdSdk;
import vip.qfq.sdk.ad.QfqUserManager.UserListener;
import vip.qfq.sdk.ad.activity.QfqWebViewActivity;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qfq.sdk.ad.model.QfqUserInfo;
import vip.qufenqian.crayfish.AppDriver;
import vip.qufenqian.crayfish.function.MainActivity;
import vip.qufenqian.crayfish.util.AdDialogUtil;
import vip.qufenqian.networkbao.R;
import vip.qufenqian.server.AppServer;

/**
 * The user-centre and settings tabs, the settings and about lists they open, the update check and member binding.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This field is not final because tests that restart the app replace the driver.
     */
    private AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // the rows appended by the previous test's tabs (a process-wide singleton)
        Field appended = QfqUserManager.class.getDeclaredField("appendedItems");
        appended.setAccessible(true);
        ((Map<?, ?>) appended.get(QfqUserManager.getInstance())).clear();
    }

    @After
    public void tearDown() {
        driver.destroyAll();
    }

    @Test
    public void userCentreTabShowsTheBalanceAndItsRowsOpenTheSettingsListAndItsPages() throws Exception {
        MainActivity main = driver.reachMainScreen();
        View page = driver.tapTab("native_netflow_usercenter").getView();
        // A reply's coins and cash go through handleExt, and the tab shows them once the driver
        // settles.
        QfqExtModel ext = new QfqExtModel();
        ext.coin = 120;
        ext.cash = "1.2";
        AdDialogUtil.handleExt(ext);
        driver.settle();

        assertEquals("120金币≈1.2元", ((TextView) page.findViewById(R.id.moneyTv)).getText().toString());
        assertEquals(Arrays.asList("个人资料", "悬浮球设置", "提现明细", "设置", "关于我们"), rows(main));
        driver.click(row(main, "设置"));

        Activity settings = driver.top();
        assertTrue(settings instanceof MyUserCenterActivity);
        assertEquals("设置", ((TextView) settings.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(Arrays.asList("个人资料", "提现明细", "悬浮球设置", "意见反馈", "隐私政策", "用户协议", "当前版本"), rows(settings));
        driver.click(row(settings, "隐私政策"));
        // Only the end of the url is checked, since the base part depends on UrlConfig.
        assertTrue(driver.top().getIntent().getStringExtra(QfqWebViewActivity.EXTRA_URL).endsWith("page/privacy"));
    }

    @Test
    public void reviewModeUserCentreTabHasNoMoneyAndItsAboutRowOpensTheAboutList() throws Exception {
        MainActivity main = driver.reachMainScreen();
        // the tab of the money-mode list, first opened after the app turned to review mode
        QfqSdkInnerApi.setAppOpen(app, false);
        View page = driver.tapTab("native_netflow_usercenter").getView();

        assertEquals(View.GONE, page.findViewById(R.id.moneyPnl).getVisibility());
        assertEquals(Arrays.asList("设置", "关于我们"), rows(main));
        driver.click(row(main, "关于我们"));

        assertTrue(driver.top() instanceof NetflowUsercenterActivity);
        assertEquals("关于我们", ((TextView) driver.top().findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(Arrays.asList("悬浮球设置", "当前版本", "隐私政策", "用户协议", "意见反馈"), rows(driver.top()));
    }

    @Test
    public void netflowUserCentreTabPutsTheBallRowAfterTheMemberRowOnceAndItOpensTheBallSettings() throws Exception {
        // the tab is built again when the app's main screen is opened again in the same process
        driver.reachMainScreen();
        driver.tapTab("native_netflow_usercenter");
        // The second driver's main screen builds the tab again, and the ball row must still appear
        // once, right after the profile row.
        driver.destroyAll();
        driver = new AppDriver();
        MainActivity main = driver.reachMainScreen();
        driver.tapTab("native_netflow_usercenter");

        assertEquals(Arrays.asList("个人资料", "悬浮球设置", "提现明细", "设置", "关于我们"), rows(main));
        driver.click(row(main, "悬浮球设置"));

        assertTrue(driver.top() instanceof NetflowSettingActivity);
        // Only the main screen and the ball settings are open, so the click opened exactly one
        // screen.
        assertEquals(2, driver.activities().size());
    }

    @Test
    public void mineTabsBallRowOpensTheBallSettingsOnceTheUserCentreTabAddedIt() throws Exception {
        // Port 0 lets the server pick a free port, and start returns the port it chose.
        UrlConfig.setBaseUrl("http://127.0.0.1:" + AppServer.start(0) + "/");
        try {
            driver.guidesSeen();
            MainActivity main = driver.reachMainScreen();
            driver.closeNewUserRewards();
            // The user-centre tab is opened first so that its ball row is appended; the mine tab
            // then lists it and opens the ball settings.
            driver.tapTab("native_netflow_usercenter");
            driver.tapTab("QFQ_MINE");
            driver.click(row(main, "悬浮球设置"));

            assertTrue(driver.top() instanceof NetflowSettingActivity);
            assertEquals(2, driver.activities().size());
        } finally {
            AppServer.stop();
        }
    }

    @Test
    public void reviewModeSettingsTabListsNoBallRowAndItsVersionRowChecksForAnUpdate() throws Exception {
        QfqSdkInnerApi.setAppOpen(app, false);
        MainActivity main = driver.reachMainScreen();
        driver.tapTab("native_netflow_setting");

        // With the app-open flag off, the settings list has no ball row.
        assertEquals(Arrays.asList("当前版本", "隐私政策", "用户协议", "意见反馈"), rows(main));
        View version = row(main, "当前版本");
        assertEquals("V1.0.0", ((TextView) version.findViewById(R.id.moreTv)).getText().toString());
        driver.click(version);
        // the server can't be reached: no update is found
        driver.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("当前已是最新版本1.0.0", ShadowToast.getTextOfLatestToast());
        // No screen opens, and the main screen stays on top.
        assertTrue(driver.top() == main);
    }

    @Test
    public void templatesMineAndSettingsTabsShowTheirMoneyModeRows() throws Exception {
        UrlConfig.setBaseUrl("http://127.0.0.1:" + AppServer.start(0) + "/");
        try {
            MainActivity main = driver.reachMainScreen();
            View mine = driver.tapTab("QFQ_MINE").getView();

            assertEquals(View.VISIBLE, mine.findViewById(R.id.moneyPnl).getVisibility());
            assertEquals(Arrays.asList("个人资料", "提现明细", "设置", "关于我们"), rows(main));
            driver.tapTab("native_netflow_setting");
            assertEquals(Arrays.asList("悬浮球设置", "当前版本", "隐私政策", "用户协议", "意见反馈"), rows(main));
        } finally {
            AppServer.stop();
        }
    }

    @Test
    public void versionRowShowsTheDownloadDialogWhenTheServersVersionIsNewerElseTheLatestVersionToast() throws Exception {
        UrlConfig.setBaseUrl("http://127.0.0.1:" + AppServer.start(0) + "/");
        try {
            driver.guidesSeen();
            MainActivity main = driver.reachMainScreen();
            driver.closeNewUserRewards();
            driver.tapTab("native_netflow_setting");
            // The server reports 1.2.0, which is newer than 1.0.0, so a dialog shows the version
            // and notes. It is dismissed first so that the empty dialog list later shows that the
            // equal version opened none.
            AppServer.setLatestVersion("1.2.0", "更快的网络加速", "download/networkbao-1.2.0.apk", 0);
            driver.click(row(main, "当前版本"));
            driver.await(() -> !driver.dialogs().isEmpty());

            assertTrue(driver.screen().contains("\"发现新版本 1.2.0\""));
            assertTrue(driver.screen().contains("\"更快的网络加速\""));
            driver.dialogs().get(0).dismiss();
            AppServer.setLatestVersion("1.0.0", "当前版本", "download/networkbao-1.0.0.apk", 0);
            driver.click(row(main, "当前版本"));
            driver.await(() -> ShadowToast.getTextOfLatestToast() != null);

            assertEquals("当前已是最新版本1.0.0", ShadowToast.getTextOfLatestToast());
            assertTrue(driver.dialogs().isEmpty());
        } finally {
            AppServer.stop();
        }
    }

    @Test
    public void bindMemberWithoutAMemberLogsInTheLocalUser() throws Exception {
        driver.reachMainScreen();
        // An array so the anonymous listener can store the result. A failure is stored with a
        // prefix, so it fails the comparison below.
        final String[] userId = {null};
        QfqComponentManager.getQfqAllGroupApiManager().bindMember(new UserListener() {
            @Override
            public void loginFailed(String errorMsg) {
                userId[0] = "failed: " + errorMsg;
            }

            @Override
            public void loginSucceed(QfqUserInfo qfqUserInfo) {
                userId[0] = qfqUserInfo.userId;
            }
        }, "");
        driver.settle();

        // An empty member string must log in the local user, whose id is the one stored in the
        // SDK's prefs.
        assertEquals(QfqAdSdk.getPrefs().getString(vip.qfq.sdk.ad.QfqUserManager.KEY_USER_ID, null), userId[0]);
    }

    /**
     * The rows of the last list the screen shows (hidden tabs' lists are passed over).
     */
    private static List<String> rows(Activity screen) {
        // Titles follow child order, and only laid-out children count, so rows outside the shown
        // area are missing.
        List<String> titles = new ArrayList<>();
        RecyclerView list = lastList(screen.getWindow().getDecorView());
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.infoTv)).getText().toString());
        }
        return titles;
    }

    private static View row(Activity screen, String title) {
        RecyclerView list = lastList(screen.getWindow().getDecorView());
        // The title's index among the rows is also its child index; a title not shown gives -1.
        return list.getChildAt(rows(screen).indexOf(title));
    }

    /**
     * A depth-first walk in which a later match, including a descendant, replaces an earlier one,
     * so the last shown list in traversal order wins. Lists of hidden tabs fail isShown.
     */
    private static RecyclerView lastList(View v) {
        RecyclerView found = null;
        if (v instanceof RecyclerView && v.getId() == R.id.recyclerView && v.isShown()) {
            found = (RecyclerView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView inner = lastList(g.getChildAt(i));
                if (inner != null) found = inner;
            }
        }
        return found;
    }
}
