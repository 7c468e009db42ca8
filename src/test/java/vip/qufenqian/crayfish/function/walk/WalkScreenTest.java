/*
 * Drives the walk tab inside the app against the server replacement inherited from
 * RewardScreenTest, feeding steps through a simulated step counter sensor and tapping the page's
 * panels. Each test opens the tab first and waits for the mileage panel to fill, so the server's
 * reply has been applied before anything is checked. Steps come from two counter readings, and a
 * pull-to-refresh sends them to the server and brings back the reward panels. Claims go through
 * the inherited dialog, video and popup helpers, and a test that switches on the simulated status
 * bar has it switched off again after every test.
 */
package vip.qufenqian.crayfish.function.walk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import config.UrlConfig;
import core.app.common.manager.StepHelper;
import vip.qfq.sdk.ad.activity.QfqWebViewActivity;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qufenqian.crayfish.function.RewardScreenTest;
import vip.qufenqian.crayfish.util.PrefUtils;
import vip.qufenqian.crayfish.view.guide.InnerGuideView;
import vip.qufenqian.networkbao.R;

/**
 * The walk tab against the app server replacement: steps from the step counter sensor, the walking
 * service, step, mileage and timed rewards, rules, guide, game cards and the new-user sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkScreenTest extends RewardScreenTest {
    /**
     * Registered anew before each test, so every test's walk page finds a step counter to listen
     * to.
     */
    private Sensor stepCounter;
    private View page;

    @Before
    public void addStepCounter() throws Exception {
        // Runs before openWalkTab in every test, so the sensor already exists when the tab starts
        // listening for steps.
        stepCounter = addSensor(Sensor.TYPE_STEP_COUNTER);
    }

    @After
    public void noStatusBar() throws Exception {
        // One test lays the screen out under a standard bar; resetting after each test keeps the
        // other tests' content starting at the top.
        statusBar("NO_STATUS_BAR");
    }

    /**
     * Robolectric's simulated status bar (its class is not public): with it the content starts below the bar.
     */
    private static void statusBar(String behavior) throws Exception {
        // Reached by reflection because the class is not public, so it cannot be named in code.
        Class<?> ui = Class.forName("org.robolectric.shadows.SystemUi");
        Method display = ui.getMethod("systemUiForDefaultDisplay");
        Method set = ui.getMethod("setStatusBarBehavior", Class.forName("org.robolectric.shadows.SystemUi$StatusBarBehavior"));
        Field value = ui.getField(behavior);
        // Needed to call members of a non-public class from outside its package; without it the
        // invoke calls throw IllegalAccessException.
        AccessibleObject.setAccessible(new AccessibleObject[]{display, set, value}, true);
        // The first invoke is static, hence the null target, and returns the default display's
        // system UI; the named constant, also static, is the argument.
        set.invoke(display.invoke(null), value.get(null));
    }

    private static ShadowLegacyCanvas draw(View view) {
        // The view must already be laid out, since a bitmap of zero width or height cannot be
        // created.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // The legacy canvas shadow records each draw call, so tests can read back rectangles, text
        // and lines instead of pixels.
        return Shadow.extract(canvas);
    }

    private void openWalkTab() throws Exception {
        // Kept in a field because the helpers below look up views on this page.
        page = driver.<MainWalkNativeFragment>tapTab("native_walk").getView();
        ViewGroup mileage = page.findViewById(R.id.mileagePnl);
        // The four mileage entries appear only once the server's reply has been bound, so this is
        // the sign that the tab has finished loading.
        waitUntil(() -> mileage.getChildCount() == 4);
    }

    /**
     * The counter's first reading of the day is its base; the walk adds steps to it.
     */
    private void walk(int steps) throws Exception {
        // With a base of 1000, a walk of 4321 ends at a reading of 5321, and the page shows 5321 -
        // 1000 = 4321.
        sense(stepCounter, 1000);
        sense(stepCounter, 1000 + steps);
    }

    private void walkAndRefresh(int steps) throws Exception {
        walk(steps);
        // The refresh sends the current steps to the server, and its reply is what sets the reward
        // panels.
        pullToRefresh(page);
        // The indicator stops only once the reply has been handled, so the checks that follow see
        // the updated panels.
        waitUntil(() -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) page.findViewById(R.id.swipeLayout)).isRefreshing());
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Confirms the claim dialog by watching its video.
     */
    private void confirmWithTheVideo() throws Exception {
        // Checks that the dialog is the video claim kind before the inherited helper presses its
        // top button and plays the video through.
        assertEquals("看视频领取奖励", ((TextView) dialog().findViewById(R.id.popTitleTv)).getText().toString());
        topButtonAndWatchTheVideo();
    }

    /**
     * A refresh is left in flight while every activity is destroyed; after its reply arrives,
     * three simulated minutes must pass without any request reaching a new server.
     */
    @Test
    public void aReplyAfterTheTabIsDestroyedQueuesNoFurtherPoll() throws Exception {
        openWalkTab();
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipeLayout);
        pullToRefresh(page);
        driver.destroyAll();
        waitUntil(() -> !swipe.isRefreshing());

        // Port 0 picks a free local port, and the base URL is moved there so any later poll can
        // only land on this socket.
        try (ServerSocket later = new ServerSocket(0)) {
            UrlConfig.setBaseUrl("http://127.0.0.1:" + later.getLocalPort() + "/");
            // Long enough for any delayed poll the reply might have queued to run.
            ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
            later.setSoTimeout(500);
            // A connection here means a request was made; the 500 ms timeout throwing
            // SocketTimeoutException is the passing path.
            later.accept();
            fail("polled after the tab was destroyed");
        } catch (SocketTimeoutException expected) {
        }
    }

    /**
     * 4321 steps show as 4321 and 2.2 on the page, and the service's notification 1003 carries the
     * same count.
     */
    @Test
    public void stepsFromTheCounterShowOnTheScreenAndInTheServicesNotification() throws Exception {
        openWalkTab();
        walk(4321);
        assertEquals("4321", text(R.id.stepCountTv));
        assertEquals("2.2", text(R.id.currKmTv));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1003);
        assertEquals("今日步数 4321 · 可兑换金币 0", n.extras.getString(Notification.EXTRA_TEXT));

        // the server's count for today wins when it is larger, and the counter goes on from it
        assertEquals(5000, StepHelper.getInstance().resolveStepCount(PrefUtils.get(app, "step_day", ""), 5000));
        // The counter stood at 5321 when the server's 5000 was taken, so 5331 adds 10 and the page
        // shows 5000 + 10 = 5010.
        sense(stepCounter, 5331);
        assertEquals("5010", text(R.id.stepCountTv));
    }

    /**
     * After a walk of 4321 steps the server offers 216 coins; once claimed, the panel hides and
     * the button moves on to the timed reward.
     */
    @Test
    public void stepRewardIsClaimedThroughTheButtonAndItsPanelGoes() throws Exception {
        openWalkTab();
        walkAndRefresh(4321);
        View panel = page.findViewById(R.id.stepRewardPnl);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("216", ((TextView) panel.findViewById(R.id.coinTv)).getText().toString());
        assertEquals("领步数奖励", text(R.id.getStepRewardTv));

        driver.click(page.findViewById(R.id.getStepRewardTv));
        confirmWithTheVideo();
        waitUntil(() -> "+216金币".equals(popupReward()));
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("领取成功", toast());
        assertEquals("领时段奖励", text(R.id.getStepRewardTv));
    }

    @Test
    public void mileageRewardIsClaimedOnceThenToldItIsTaken() throws Exception {
        // 2500 steps make the first mileage entry claimable.
        openWalkTab();
        walkAndRefresh(2500);
        View oneKm = ((ViewGroup) page.findViewById(R.id.mileagePnl)).getChildAt(0);
        driver.click(oneKm);
        confirmWithTheVideo();
        waitUntil(() -> "+30金币".equals(popupReward()));
        // The check mark on the entry is the only sign on the page that it is taken.
        assertEquals(View.VISIBLE, oneKm.findViewById(R.id.walkKmCheckedIv).getVisibility());

        driver.click(dialog().findViewById(R.id.popCloseIv));
        // Gives the popup's close time to finish before the entry is tapped again.
        driver.advance(600);
        driver.click(oneKm);
        assertEquals("该奖励已领过", toast());
        // A second claim is refused by a toast alone, with no dialog opened.
        assertTrue(driver.dialogs().isEmpty());
    }

    /**
     * The second timed panel pays without a video; after the claim, its label turns into a
     * two-hour countdown, and a tap before it ends only shows a toast.
     */
    @Test
    public void timedRewardCountsDownAfterItsClaimAndAsksToWait() throws Exception {
        openWalkTab();
        View panel = page.findViewById(R.id.timeReward2Pnl);
        assertEquals("时段奖励", ((TextView) panel.findViewById(R.id.infoTv)).getText().toString());
        driver.click(panel);
        waitUntil(() -> "+80金币".equals(popupReward()));
        assertEquals("02:00:00", ((TextView) panel.findViewById(R.id.infoTv)).getText().toString());

        driver.click(dialog().findViewById(R.id.popCloseIv));
        driver.advance(1000);
        driver.click(panel);
        assertEquals("吉时未到", toast());
    }

    /**
     * Landscape with a standard status bar places the step button in the lower half and offsets
     * the content below the bar, which is the case the guide's drawing is checked in.
     */
    @Test
    @Config(qualifiers = "land")
    public void firstUseGuideOnceRulesDialogAndGameCards() throws Exception {
        statusBar("STANDARD_STATUS_BAR");
        openWalkTab();
        ViewGroup content = main.findViewById(android.R.id.content);
        // The guide is added as the last child of the content frame, wrapped in a container.
        View guide = ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        assertTrue(guide instanceof InnerGuideView);
        // The stored flag marks the guide as shown, so it does not appear on later visits.
        assertEquals(1, PrefUtils.getInt(app, "show_walk_module_guide"));
        // drawn again without a layout, the hole stays at the step button; in landscape the button is in the
        // lower half, and both lines of its text end above the line that joins them
        ShadowLegacyCanvas first = draw(guide), second = draw(guide);
        assertEquals(first.getDrawnRoundRect(0).rect, second.getDrawnRoundRect(0).rect);
        assertEquals(2, second.getTextHistoryCount());
        assertTrue(second.getDrawnTextEvent(1).y < second.getDrawnLine(0).startY);

        driver.click(page.findViewById(R.id.howTv));
        assertEquals("如何使用", ((TextView) dialog().findViewById(R.id.titleTv)).getText().toString());
        driver.click(dialog().findViewById(R.id.confirmBtn));

        driver.click(page.findViewById(R.id.idiomPnl));
        // Each game card opens the web page activity on a path under the server's base.
        assertEquals(base + "game/idiom", driver.top().getIntent().getStringExtra(QfqWebViewActivity.EXTRA_URL));
        driver.top().finish();
        // Lets the main screen come back in front before the second card is tapped.
        driver.settle();
        driver.click(page.findViewById(R.id.cardPnl));
        assertEquals(base + "game/scratchcard", driver.top().getIntent().getStringExtra(QfqWebViewActivity.EXTRA_URL));
    }

    /**
     * With the app-open flag off, the withdraw button is hidden and the turntable card is retitled
     * and opens the coin miner page instead.
     */
    @Test
    public void coinMinerModeTurnsTheTurntableCardIntoTheCoinMinerPage() throws Exception {
        QfqSdkInnerApi.setAppOpen(app, false);
        openWalkTab();
        assertEquals(View.GONE, page.findViewById(R.id.withdrawBtn).getVisibility());
        assertEquals("金币矿工", text(R.id.luckTurntableTitleTv));
        driver.click(page.findViewById(R.id.luckTurntablePnl));
        assertEquals(base + "page/game/coinminer", driver.top().getIntent().getStringExtra(QfqWebViewActivity.EXTRA_URL));
    }

    @Test
    public void signInTipGivesTheNewUserRainTheLoginRewardAndItsCoins() throws Exception {
        openWalkTab();
        driver.click(page.findViewById(R.id.signTipIv));
        ViewGroup content = main.findViewById(android.R.id.content);
        // The red packet rain is added as the last child of the content frame.
        waitUntil(() -> content.getChildAt(content.getChildCount() - 1) instanceof vip.qufenqian.crayfish.view.RedPacketRainView);
        driver.advance(1000);
        driver.click(dialog().findViewById(R.id.confirmBtn));
        android.app.Activity video = driver.top();
        // Runs the video for 15 seconds of simulated time before its close button is pressed.
        driver.advance(15000);
        driver.click(video.findViewById(com.bianxianmao.sdk.R.id.bxm_sdk_iv_clsoe));
        waitUntil(() -> "+100金币".equals(popupReward()));
    }
}
