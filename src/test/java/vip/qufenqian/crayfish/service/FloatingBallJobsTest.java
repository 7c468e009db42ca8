/*
 * Checks the floating speed ball from the app's start and from its settings screen, finding the
 * ball as a TextView added straight to the window manager. The service keeps its mode, coin text
 * and flags in static state, so setup puts them back before each test creates its driver. The
 * settings screen stores the chosen mode as 1, 2 or 3, shows or hides the ball to match, and shows
 * a permission bar in place of the choices until overlays are allowed.
 */
package vip.qufenqian.crayfish.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import kit.base.core.manager.TrafficRecorder;
import module.common.core.listener.NetflowListener;
import vip.qfq.component.storage.QfqExtModel;
import vip.qfq.component.util.QfqPreferencesUtil;
import vip.qufenqian.crayfish.AppDriver;
import vip.qufenqian.crayfish.function.MainActivity;
import vip.qufenqian.crayfish.function.usercenter.NetflowSettingActivity;
import vip.qufenqian.crayfish.util.AdDialogUtil;
import vip.qufenqian.crayfish.util.PrefUtils;
import vip.qufenqian.networkbao.R;

/**
 * The floating speed ball from the app's start, and its settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingBallJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        // the ball's process-wide state outlives the previous test's service
        NetworkFloatingService.displayMode = 1;
        // An empty coin text leaves the ball showing the speed alone.
        NetworkFloatingService.coinText = "";
        NetworkFloatingService.setEnabled(true);
        // Starts in front, which is the state in which the app-only mode shows the ball.
        NetworkFloatingService.setAppInForeground(true);
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.destroyAll();
    }

    @Test
    public void ballShowsEachTicksSpeedAndTheUsersCoins() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        List<Long> ticks = new ArrayList<>();
        // Records each traffic tick's timestamp, to show that the recorder is running while the
        // main screen is up.
        NetflowListener listener = (timestamp, flow) -> ticks.add(timestamp);
        TrafficRecorder.getInstance().addListener(listener);
        try {
            reachMainScreen();
            driver.advance(2000);

            // Two seconds of simulated time must produce at least two ticks.
            assertTrue(ticks.size() >= 2);
            assertTrue(ball().getText().toString().endsWith("/s"));
            QfqExtModel ext = new QfqExtModel();
            ext.coin = 88;
            // A reply extra carrying coins updates the service's static text, and the ball adds it
            // as a second line under the speed.
            AdDialogUtil.handleExt(ext);
            assertEquals("88金币", NetworkFloatingService.coinText);
            assertTrue(ball().getText().toString().endsWith("/s\n88金币"));
        } finally {
            TrafficRecorder.getInstance().removeListener(listener);
        }
    }

    @Test
    public void modeNoneIsSavedAndHidesTheBallAndShowingItAgainClearsItsSpeed() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        NetflowSettingActivity settings = openBallSettings();
        // With overlays already allowed, the permission bar is hidden and the default all option
        // is checked.
        assertEquals(View.GONE, settings.findViewById(R.id.grandPnl).getVisibility());
        assertTrue(((RadioButton) settings.findViewById(R.id.allRb)).isChecked());
        driver.advance(1000);
        assertTrue(ball().getText().toString().endsWith("/s"));

        driver.click(settings.findViewById(R.id.noneRb));
        // None is stored as 3, and it removes the ball's window.
        assertEquals(3, PrefUtils.getInt(app, "netflow_setting_option"));
        assertNull(ball());

        driver.click(settings.findViewById(R.id.allRb));
        assertEquals(1, PrefUtils.getInt(app, "netflow_setting_option"));
        // Showing the ball again creates a new one with empty text, so the earlier speed is not
        // shown.
        assertEquals("", ball().getText().toString());
    }

    @Test
    public void appModeShowsTheBallOnlyWhileTheAppIsInFront() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        NetflowSettingActivity settings = openBallSettings();
        driver.click(settings.findViewById(R.id.appRb));
        // App-only mode is stored as 2; the ball then follows the foreground flag, going when the
        // flag is cleared and returning when it is set.
        assertEquals(2, PrefUtils.getInt(app, "netflow_setting_option"));

        NetworkFloatingService.setAppInForeground(false);
        assertNull(ball());
        NetworkFloatingService.setAppInForeground(true);
        assertNotNull(ball());
    }

    @Test
    public void permissionBarUntilTheOverlayIsGrantedThenTheModeChoiceAndTheBall() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        NetflowSettingActivity settings = openBallSettings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.grandPnl).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.rgs).getVisibility());
        assertEquals("请先授权【手机悬浮窗】权限, 打开流量球可获得手机全流量奖励特权",
                ((TextView) settings.findViewById(R.id.tipTv)).getText().toString());
        assertNull(ball());

        // the user grants it in the system's overlay screen and comes back
        ShadowSettings.setCanDrawOverlays(true);
        // The overlay permission is granted before the button is tapped, so when the screen comes
        // back it finds the permission and swaps its panels.
        driver.click(settings.findViewById(R.id.grandBtn));

        // The button opens the system's overlay permission screen.
        assertTrue(driver.takeNotes().toString().contains("MANAGE_OVERLAY_PERMISSION"));
        assertEquals(View.GONE, settings.findViewById(R.id.grandPnl).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rgs).getVisibility());
        assertNotNull(ball());
    }

    /**
     * The main screen without the netflow web tab (which would show the speed itself): the ball shows it.
     */
    private void reachMainScreen() throws Exception {
        // A template with a single tab, index 0, is stored before the app starts, so the main
        // screen leaves out the tab that would show the speed.
        QfqPreferencesUtil.putString(app, "QFQ_TEMPLATE", "{\"bottomNavigationList\":{\"defaultIndex\":0,\"list\":["
                + "{\"name\":\"QFQ_MINE\",\"title\":\"我的\"}]}}");
        driver.reachMainScreen();
    }

    /**
     * The screen as the settings rows open it, over the main screen.
     */
    private NetflowSettingActivity openBallSettings() throws Exception {
        reachMainScreen();
        MainActivity main = (MainActivity) driver.top();
        // Started from the main screen by its class name, as the settings row starts it.
        main.startActivity(new Intent().setClassName(main.getPackageName(), NetflowSettingActivity.class.getName()));
        driver.settle();
        return (NetflowSettingActivity) driver.top();
    }

    private TextView ball() {
        // The ball is added through the window manager, so it is found among that manager's views
        // and not in any activity.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View v : windows.getViews()) {
            // The first TextView among the window views is taken as the ball; null means no ball
            // is showing.
            if (v instanceof TextView) return (TextView) v;
        }
        return null;
    }
}
