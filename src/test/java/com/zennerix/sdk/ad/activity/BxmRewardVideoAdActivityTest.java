/*
 * Checks the SDK's rewarded video screen. One test follows the countdown from a bare host
 * activity. The other reaches the screen from the app's main screen through the back-press offer
 * and taps its reward bar. Events from RewardVideoAdListener are recorded in order and matched
 * after each step of looper time.
 */
package com.zennerix.sdk.ad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bianxianmao.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import config.UrlConfig;
import vip.qfq.sdk.ad.QfqAdManager;
import vip.qfq.sdk.ad.QfqAdSdk;
import vip.qufenqian.crayfish.AppDriver;
import vip.qufenqian.crayfish.function.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class BxmRewardVideoAdActivityTest {

    @Test
    public void rewardVideoCountsDownGrantsRewardThenClosesOnTap() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        QfqAdSdk.getAdManager().showRewardVideoAd(host, "reward_test", new QfqAdManager.RewardVideoAdListener() {
            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onReward() {
                events.add("reward");
            }

            @Override
            public void onAdClose() {
                events.add("close");
            }
        });
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(BxmRewardVideoAdActivity.class.getName(), started.getComponent().getClassName());
        // The screen is built from the recorded intent; show is reported at setup.
        BxmRewardVideoAdActivity ad = Robolectric.buildActivity(BxmRewardVideoAdActivity.class, started).setup().get();
        assertEquals(Arrays.asList("show"), events);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Ten seconds remain after five, so the video runs 15 seconds.
        assertEquals("10", ((TextView) ad.findViewById(R.id.bxm_sdk_tv_skip_video)).getText().toString());
        // The close view is locked until the video has played to its end.
        ad.findViewById(R.id.bxm_sdk_iv_clsoe).performClick();
        // The early tap leaves the screen open and adds no close event.
        assertFalse(ad.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // At the end the reward is granted, and the close view and the completion panel both
        // become visible.
        assertEquals(Arrays.asList("show", "reward"), events);
        assertEquals(View.VISIBLE, ad.findViewById(R.id.bxm_sdk_iv_clsoe).getVisibility());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.bxm_sdk_complete_container).getVisibility());

        ad.findViewById(R.id.bxm_sdk_iv_clsoe).performClick();
        assertEquals(Arrays.asList("show", "reward", "close"), events);
        // Now the same close view finishes the screen and reports close.
        assertTrue(ad.isFinishing());
    }

    @Test
    public void aTapOnTheRewardBarOfTheVideoOfferedOnBackOpensTheAdsLandingPage() throws Exception {
        // The driver is local here, so the finally block destroys its screens even when an
        // assertion fails.
        AppDriver driver = new AppDriver();
        driver.guidesSeen();
        try {
            MainActivity main = driver.reachMainScreen();
            // Back on the main screen shows a dialog; its top button opens the rewarded video
            // screen.
            main.onBackPressed();
            driver.settle();
            driver.click(driver.dialogs().get(0).findViewById(vip.qufenqian.networkbao.R.id.popTopBtn));

            // The reward bar on that video screen opens the ad's landing page.
            driver.click(driver.top().findViewById(R.id.bxm_sdk_video_reward_bar));

            assertTrue(driver.top() instanceof BxmWebActivity);
            // The landing URL is the web base URL plus ad/landing, passed in the "url" extra.
            assertEquals(UrlConfig.getWebBaseUrl() + "ad/landing", driver.top().getIntent().getStringExtra("url"));
        } finally {
            driver.destroyAll();
        }
    }
}
