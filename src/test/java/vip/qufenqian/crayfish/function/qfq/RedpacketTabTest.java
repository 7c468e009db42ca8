/*
 * Drives the red-packet tab of the main screen with the helpers inherited from RewardScreenTest
 * and checks it against the app server replacement. It covers the page's figures and a failing
 * refresh, shake rewards with rain, vibration and cooldown, and the find-the-packet game. It also
 * covers timed rewards and their video-doubled amounts, balances across tabs and a restart, banner
 * links, and the mode without cash. Each test first calls openRedpacketTab, which stores the
 * fragment's root in page; text and the lookups read from it.
 */
package vip.qufenqian.crayfish.function.qfq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vip.qfq.component.storage.QfqExtModel;
import vip.qfq.sdk.ad.activity.QfqWebViewActivity;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qufenqian.crayfish.AppDriver;
import vip.qufenqian.crayfish.function.RewardScreenTest;
import vip.qufenqian.crayfish.function.browser.MyQFQWebViewActivity;
import vip.qufenqian.crayfish.function.walk.MainWalkNativeFragment;
import vip.qufenqian.crayfish.util.AdDialogUtil;
import vip.qufenqian.crayfish.view.RedPacketRainView;
import vip.qufenqian.networkbao.R;
import vip.qufenqian.server.AppServer;

/**
 * The red-packet tab against the app server replacement: its page, shake, find-the-packet game,
 * timed and doubled rewards, balance and links.
 */
@RunWith(RobolectricTestRunner.class)
public class RedpacketTabTest extends RewardScreenTest {
    private View page;

    /**
     * The carve-up panel becoming visible is taken as the sign that the page has been filled from
     * the server.
     */
    private void openRedpacketTab() throws Exception {
        page = driver.<MainRedpacketNativeFragment>tapTab("native_red_packet").getView();
        waitUntil(() -> page.findViewById(R.id.carveupPnl).getVisibility() == View.VISIBLE);
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void pageShowsTheServersDayAndPullToRefreshReportsAnError() throws Exception {
        openRedpacketTab();
        assertEquals("摇红包", text(R.id.shakeTv));
        assertEquals("今日已赚100金币", text(R.id.infoTv1));
        assertEquals("找红包开百万大奖", text(R.id.findRedpacketTitleTv));
        assertEquals("开始找红包", text(R.id.findRedpacketTv));
        // the carve-up pool: 100000 coins and the 100 earned today, one tile per digit
        assertEquals(6, ((LinearLayout) page.findViewById(R.id.carveupTotalCoinPnl)).getChildCount());
        // The pool of 100000 + 100 coins at the same rate as the balance, where 100 coins ≈ 0.01元,
        // gives ≈ 10.01元.
        assertEquals("本场可分 ≈ 10.01元", text(R.id.carveupMoneyTv));
        assertEquals("参加瓜分金币", text(R.id.carveupBtnTv));
        assertEquals(View.VISIBLE, page.findViewById(R.id.videoRewardTv).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.line2).getVisibility());

        // With the server stopped, the refresh starts its spinner, stops it when the request ends,
        // and shows an error toast.
        AppServer.stop();
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipeLayout);
        pullToRefresh(page);
        assertTrue(swipe.isRefreshing());
        waitUntil(() -> !swipe.isRefreshing());
        assertNotNull(toast());
    }

    @Test
    public void shakeWinsAPacketWithRainThenItsDoubleAndCoolsDown() throws Exception {
        // The accelerometer is added before the tab opens so the page's shake detector can
        // register with it.
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        openRedpacketTab();

        // Readings well above gravity on x and y count as a shake. The label turning into a 05:00
        // countdown shows the shake was sent and the cooldown began.
        sense(accelerometer, 30f, 12f, 9.8f);
        waitUntil(() -> "05:00".equals(text(R.id.shakeTv)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.redpacketRainPnl).getVisibility());
        assertTrue(page.findViewById(R.id.redpacketRainPnl) instanceof RedPacketRainView);
        assertEquals(1000L, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The popup with the 30 won coins is expected once one second of driver time has passed.
        driver.advance(1000);
        assertEquals("+30金币", popupReward());

        // the doubled reward: the video, then the server's multiplied coins and the new balance
        topButtonAndWatchTheVideo();
        // The doubled popup reads 90, three times the 30, and the balance becomes the server's
        // 190.
        waitUntil(() -> "+90金币".equals(popupReward()));
        assertEquals("190≈0.02元", text(R.id.moneyTv));

        // while the cooldown runs a shake is not sent
        driver.click(dialog().findViewById(R.id.popCloseIv));
        sense(accelerometer, 30f, 12f, 9.8f);
        // The real sleep gives work on other threads time to run. Afterwards no dialog may appear,
        // and the countdown must have dropped below 05:00 while staying within its fifth minute.
        Thread.sleep(300);
        driver.advance(1500);
        assertTrue(driver.dialogs().isEmpty());
        assertTrue(text(R.id.shakeTv).matches("04:[0-5][0-9]"));
    }

    @Test
    public void findTheRedPacketMissesThenFindsTheCoinAfterTheShuffle() throws Exception {
        openRedpacketTab();
        // Starting shows a preparing text, and after 4 s of driver time the question is shown.
        driver.click(page.findViewById(R.id.findRedpacketBtn));
        assertEquals("红包准备中..", text(R.id.findRedpacketTv));
        driver.advance(4000);
        assertEquals("哪个红包有金币？", text(R.id.findRedpacketTv));

        // In this setup packet 1 misses and packet 2 holds the 50 coins. The miss dialog comes 600
        // ms after the tap and offers a cheat button, and closing it resets the game's label.
        driver.click(page.findViewById(R.id.findRedpacketIv1));
        driver.advance(600);
        assertEquals("很遗憾没选中!", ((TextView) dialog().findViewById(R.id.popTitleTv)).getText().toString());
        assertEquals("我要作弊", ((TextView) dialog().findViewById(R.id.popTopBtn)).getText().toString());
        driver.click(dialog().findViewById(R.id.popCloseIv));
        assertEquals("开始找红包", text(R.id.findRedpacketTv));

        driver.click(page.findViewById(R.id.findRedpacketBtn));
        driver.advance(4000);
        driver.click(page.findViewById(R.id.findRedpacketIv2));
        driver.advance(500);
        waitUntil(() -> "+50金币".equals(popupReward()));
        assertEquals("开始找红包", text(R.id.findRedpacketTv));
    }

    @Test
    public void timedRewardShowsItsCoinsHidesTheBubbleAndItsDoubleUpdatesTheBalance() throws Exception {
        openRedpacketTab();
        // Claiming the timed bubble pays 60 coins and hides the bubble.
        driver.click(page.findViewById(R.id.signRewardTv));
        waitUntil(() -> "+60金币".equals(popupReward()));
        assertEquals("领取成功", toast());
        assertEquals(View.GONE, page.findViewById(R.id.signRewardTv).getVisibility());

        topButtonAndWatchTheVideo();
        waitUntil(() -> "+180金币".equals(popupReward()));
        // The video doubles 60 to 180, and the balance becomes 100 + 180 = 280.
        assertEquals("280≈0.03元", text(R.id.moneyTv));
    }

    @Test
    public void balanceOnEveryTabIsTheServersAfterRewardsOnAnotherTabAndANewStart() throws Exception {
        openRedpacketTab();
        // The balance starts from the server's 100.
        waitUntil(() -> "100≈0.01元".equals(text(R.id.moneyTv)));
        // the timed reward's reply carries no balance
        driver.click(page.findViewById(R.id.signRewardTv));
        waitUntil(() -> "+60金币".equals(popupReward()));
        View walk = driver.<MainWalkNativeFragment>tapTab("native_walk").getView();
        TextView walkMoney = walk.findViewById(R.id.moneyTv);
        // The walk tab shows 160 = 100 + 60 although the reply carried no balance, so the figure
        // comes from the server. The walk tab's own timed reward then adds 80.
        waitUntil(() -> "160金币≈0.02元".equals(walkMoney.getText().toString()));
        driver.click(walk.findViewById(R.id.timeReward2Pnl));
        waitUntil(() -> "+80金币".equals(popupReward()));

        // A new driver and main screen in the same process stand for a fresh start. The tab must
        // show the server's 240 = 160 + 80.
        driver.destroyAll();
        driver = new AppDriver();
        main = driver.reachMainScreen();
        openRedpacketTab();
        waitUntil(() -> "240≈0.02元".equals(text(R.id.moneyTv)));
    }

    @Test
    public void tabsShownAgainShowTheServersBalanceAfterARewardOnAnotherTabAndTheShakeWorksAgain() throws Exception {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        openRedpacketTab();
        // The user-centre and mine tabs are visited first so their views exist for the checks
        // below.
        View centre = driver.tapTab("native_netflow_usercenter").getView();
        View mine = driver.tapTab("QFQ_MINE").getView();
        View walk = driver.<MainWalkNativeFragment>tapTab("native_walk").getView();
        driver.click(walk.findViewById(R.id.timeReward2Pnl));
        waitUntil(() -> "+80金币".equals(popupReward()));
        driver.click(dialog().findViewById(R.id.popCloseIv));

        driver.tapTab("native_red_packet");
        // Back on this tab, the balance is 100 + 80 from the walk reward. After the 60-coin timed
        // reward, both earlier tabs must read 240 when shown again.
        waitUntil(() -> "180≈0.02元".equals(text(R.id.moneyTv)));
        driver.click(page.findViewById(R.id.signRewardTv));
        waitUntil(() -> "+60金币".equals(popupReward()));
        driver.click(dialog().findViewById(R.id.popCloseIv));
        for (View tab : new View[]{centre, mine}) {
            driver.tapTab(tab == centre ? "native_netflow_usercenter" : "QFQ_MINE");
            waitUntil(() -> "240金币≈0.02元".equals(((TextView) tab.findViewById(R.id.moneyTv)).getText().toString()));
        }

        // the shake detector, stopped while another tab was in front, listens again
        driver.tapTab("native_red_packet");
        sense(accelerometer, 30f, 12f, 9.8f);
        waitUntil(() -> "05:00".equals(text(R.id.shakeTv)));
    }

    @Test
    public void serversBannerAndFloatingIconShowTheirImageAndATapOpensTheirPage() throws Exception {
        openRedpacketTab();
        ImageView banner = page.findViewById(R.id.middleAdvertIv);
        ImageView icon = page.findViewById(R.id.floatAdvertIv);
        // Both images must have drawables before the taps, and each tap must open a web screen at
        // its page under the server's base url.
        waitUntil(() -> banner.getDrawable() != null && icon.getDrawable() != null);
        driver.click(banner);
        assertEquals(base + "game/scratchcard", pageUrl(QfqWebViewActivity.class));
        driver.click(icon);
        assertEquals(base + "game/turntable", pageUrl(QfqWebViewActivity.class));
    }

    @Test
    public void activityStripBannersCarveUpAndWithdrawOpenTheirPages() throws Exception {
        openRedpacketTab();
        driver.click(page.findViewById(R.id.openRedpacketBtn));
        assertEquals(base + "game/random/list", pageUrl(QfqWebViewActivity.class));
        driver.click(page.findViewById(R.id.bannnerRight));
        assertEquals(base + "home/bbyq", pageUrl(MyQFQWebViewActivity.class));
        driver.click(page.findViewById(R.id.carveupBtnTv));
        assertEquals(base + "punch/index", pageUrl(MyQFQWebViewActivity.class));
        driver.click(page.findViewById(R.id.withdrawBtn));
        assertEquals(base + "page/withdraw", pageUrl(QfqWebViewActivity.class));
    }

    @Test
    public void reviewModeHidesWithdrawAndTheCash() throws Exception {
        // With the app-open flag off before the tab opens, the withdraw button is hidden, and a
        // balance update shows only coins, without the cash estimate.
        QfqSdkInnerApi.setAppOpen(app, false);
        openRedpacketTab();
        assertEquals(View.GONE, page.findViewById(R.id.withdrawBtn).getVisibility());
        // a reward reply's balance
        QfqExtModel ext = new QfqExtModel();
        ext.coin = 180;
        ext.cash = "0.02";
        AdDialogUtil.handleExt(ext);
        assertEquals("180", text(R.id.moneyTv));
    }

    /**
     * The url of the web screen on top, which is then left with Back.
     */
    private String pageUrl(Class<?> screen) throws Exception {
        // Checks which screen is on top and reads its url extra. It then finishes that screen and
        // settles, and the assertFalse makes sure the screen now on top is not also closing.
        assertEquals(screen, driver.top().getClass());
        String url = driver.top().getIntent().getStringExtra(QfqWebViewActivity.EXTRA_URL);
        driver.top().finish();
        driver.settle();
        assertFalse(driver.top().isFinishing());
        return url;
    }
}
