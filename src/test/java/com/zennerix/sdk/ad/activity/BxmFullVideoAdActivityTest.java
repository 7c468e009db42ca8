/*
 * Checks the SDK's full-screen video ad screen through the listener callbacks the app sees. showAd
 * starts it from a host activity and returns the intent, which each test turns into a real screen
 * with Robolectric. Looper time is then advanced to follow the countdown, and the recorded event
 * order is compared.
 */
package com.zennerix.sdk.ad.activity;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vip.qfq.sdk.ad.QfqAdManager;
import vip.qfq.sdk.ad.QfqAdSdk;

@RunWith(RobolectricTestRunner.class)
public class BxmFullVideoAdActivityTest {

    /**
     * The app asks the SDK for a full-screen video ad; returns the screen's intent, events recorded in order.
     */
    private static Intent showAd(List<String> events) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QfqAdSdk.getAdManager().showFullScreenVideoAd(host, "full_test", new QfqAdManager.FullScreenVideoAdListener() {
            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onAdComplete() {
                events.add("complete");
            }

            @Override
            public void onAdClose() {
                events.add("close");
            }
        });
        // Robolectric only records the start; the caller builds the ad screen from this intent.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void fullScreenVideoCountsDownCompletesThenClosesOnTap() {
        final List<String> events = new ArrayList<>();
        Intent started = showAd(events);
        assertEquals(BxmFullVideoAdActivity.class.getName(), started.getComponent().getClassName());
        BxmFullVideoAdActivity ad = Robolectric.buildActivity(BxmFullVideoAdActivity.class, started).setup().get();
        // onAdShow fires when the screen is set up, before any time passes.
        assertEquals(Arrays.asList("show"), events);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TextView timeText = ad.findViewById(R.id.bxm_sdk_tv_video_time);
        // Ten left after five seconds fits a 15-second countdown: 15 − 5 = 10.
        assertEquals("10", timeText.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // At the 15-second mark the countdown ends: complete fires and the time label is hidden.
        assertEquals(Arrays.asList("show", "complete"), events);
        assertEquals(View.GONE, timeText.getVisibility());

        // Close is recorded only by the tap, which also finishes the screen.
        ad.findViewById(R.id.bxm_sdk_tv_close_video).performClick();
        assertEquals(Arrays.asList("show", "complete", "close"), events);
        assertTrue(ad.isFinishing());
    }

    @Test
    public void closedWhilePlayingTheVideoStopsWithTheScreen() {
        final List<String> events = new ArrayList<>();
        ActivityController<BxmFullVideoAdActivity> ad = Robolectric.buildActivity(BxmFullVideoAdActivity.class, showAd(events)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // Closed at five seconds, before the countdown ends.
        ad.get().findViewById(R.id.bxm_sdk_tv_close_video).performClick();
        ad.pause().stop().destroy();
        // Advancing well past the 15-second mark after destroy shows that the countdown did not
        // outlive the screen: complete never arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));

        assertEquals(Arrays.asList("show", "close"), events);
    }
}
