/*
 * Runs the app's two reward handlers end to end. Each test starts the local AppServer on a free
 * port, points UrlConfig at it, logs in through the SDK and registers both handlers on the
 * LocalBroadcaster singleton. Rewards are then requested through that singleton and checked by the
 * dialog, toast or balance they produce. waitUntil bridges the server's asynchronous replies.
 * tearDown clears the handlers, the MAIN registration and the server, because the singleton
 * outlives each test.
 */
package app.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zennerix.sdk.ad.activity.BxmRewardVideoAdActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import config.UrlConfig;
import kit.base.core.manager.LocalBroadcaster;
import vip.qfq.sdk.ad.QfqAdSdk;
import vip.qfq.sdk.ad.QfqUserManager;
import vip.qfq.sdk.ad.inner.QfqInnerApiManager;
import vip.qfq.sdk.ad.model.QfqUserInfo;
import vip.qufenqian.crayfish.util.AdDialogUtil;
import vip.qufenqian.networkbao.R;
import vip.qufenqian.server.AppServer;

/**
 * The doubled and charge rewards as the program dispatches them: through LocalBroadcaster to the
 * registered handlers, against the app server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardHandlersTest {
    /**
     * Name the main screen is reached under; the charge test registers it and tearDown removes it
     * again.
     */
    private static final String MAIN = "qfqNotificationName4MainActivity";

    private String base;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port. The port it returns forms the base URL, whose
        // trailing slash lets paths such as "Shake" follow it.
        base = "http://127.0.0.1:" + AppServer.start(0) + "/";
        UrlConfig.setBaseUrl(base);
        QfqAdSdk.attach(RuntimeEnvironment.getApplication());
        // The login outcome is ignored; the looper idle just after runs whatever the login posted
        // to the main thread.
        QfqAdSdk.getUserManager().login(new QfqUserManager.UserListener() {
            @Override
            public void loginFailed(String errorMsg) {
            }

            @Override
            public void loginSucceed(QfqUserInfo qfqUserInfo) {
            }
        });
        ShadowLooper.idleMainLooper();
        LocalBroadcaster.getInstance().setMultipleHandler(new MultipleRewardHandler());
        LocalBroadcaster.getInstance().setChargeHandler(new ChargeRewardHandler());
        // A plain started activity hosts the reward dialogs and records the screens they start.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        LocalBroadcaster.getInstance().setMultipleHandler(null);
        LocalBroadcaster.getInstance().setChargeHandler(null);
        LocalBroadcaster.getInstance().unregister(MAIN);
        AppServer.stop();
    }

    @Test
    public void doubledRewardShowsMultipliedCoinsAndUpdatesBalanceThenRefusesTheUsedCode() throws Exception {
        // A shake hands out 30 coins and a code for doubling them.
        JSONObject[] shake = new JSONObject[1];
        // Asks the server directly; the one-element array lets the anonymous listener hand the
        // reply back to the test.
        QfqAdSdk.qfqInnerApiManager().getQfqDataWithPath(base, "Shake", null, new QfqInnerApiManager.QfqRespListener() {
            @Override
            public void onErrorResponse(String message) {
            }

            @Override
            public void onResponse(JSONObject response) {
                shake[0] = response;
            }
        });
        waitUntil(() -> shake[0] != null);
        String code = shake[0].getJSONObject("model").getString("code");

        LocalBroadcaster.getInstance().requestMultipleReward(activity, "walk", base, code, 2);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // money 60 (30 x 2) plus money / multiple
        assertEquals("+90金币", text(ShadowDialog.getLatestDialog(), R.id.popRewardTv));
        // The user balance read through AdDialogUtil shows the same 90 as the popup.
        assertEquals(90, AdDialogUtil.getUserExt().getValue().getCoin());

        // Same code a second time: the refusal comes back as a toast, not a dialog.
        LocalBroadcaster.getInstance().requestMultipleReward(activity, "walk", base, code, 2);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("奖励码无效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chargeRewardSentToTheMainScreensNameShowsItsPopupAndTheTopButtonClaimsTheDouble() throws Exception {
        // Once AdDialogUtil listens under MAIN, a send to that name with the server URL brings up
        // the charge popup with its 100 coins.
        AdDialogUtil.registerNotification(MAIN);
        LocalBroadcaster.getInstance().send(activity, MAIN, base);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertEquals("充电奖励", text(welcome, R.id.popTitleTv));
        assertEquals("+100金币", text(welcome, R.id.popRewardTv));

        // The top button plays the reward video; the doubled claim goes out once it has rewarded.
        welcome.findViewById(R.id.popTopBtn).performClick();
        // Runs the click's queued work so the video screen's start intent is recorded.
        ShadowLooper.idleMainLooper();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(BxmRewardVideoAdActivity.class.getName(), video.getComponent().getClassName());
        // Robolectric only records started intents, so the ad screen is built from the captured
        // one.
        BxmRewardVideoAdActivity ad = Robolectric.buildActivity(BxmRewardVideoAdActivity.class, video).setup().get();
        // Sixteen seconds is past the 15 seconds after which BxmRewardVideoAdActivityTest sees the
        // reward, so the close view is unlocked by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        ad.findViewById(com.bianxianmao.sdk.R.id.bxm_sdk_iv_clsoe).performClick();

        // Waits for a dialog other than the welcome one, since the welcome dialog stays the latest
        // until the new popup shows.
        waitUntil(() -> ShadowDialog.getLatestDialog() != welcome);
        assertNotSame(welcome, ShadowDialog.getLatestDialog());
        // The doubled claim shows 300, three times the welcome's 100.
        assertEquals("+300金币", text(ShadowDialog.getLatestDialog(), R.id.popRewardTv));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about ten seconds. Each round idles the main looper so that
        // replies posted from server threads get handled.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Fails the test when the condition never became true within the rounds.
        assertTrue(condition.getAsBoolean());
    }
}
