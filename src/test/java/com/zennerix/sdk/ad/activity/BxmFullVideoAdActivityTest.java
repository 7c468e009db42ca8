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

    @Test
    public void fullScreenVideoCountsDownCompletesThenClosesOnTap() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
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
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(BxmFullVideoAdActivity.class.getName(), started.getComponent().getClassName());
        BxmFullVideoAdActivity ad = Robolectric.buildActivity(BxmFullVideoAdActivity.class, started).setup().get();
        assertEquals(Arrays.asList("show"), events);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TextView timeText = ad.findViewById(R.id.bxm_sdk_tv_video_time);
        assertEquals("10", timeText.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("show", "complete"), events);
        assertEquals(View.GONE, timeText.getVisibility());

        ad.findViewById(R.id.bxm_sdk_tv_close_video).performClick();
        assertEquals(Arrays.asList("show", "complete", "close"), events);
        assertTrue(ad.isFinishing());
    }

    @Test
    public void closedWhilePlayingTheVideoStopsWithTheScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        QfqAdSdk.getAdManager().showFullScreenVideoAd(host, "full_test", new QfqAdManager.FullScreenVideoAdListener() {
            @Override
            public void onAdShow() {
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
        ActivityController<BxmFullVideoAdActivity> ad = Robolectric.buildActivity(BxmFullVideoAdActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        ad.get().findViewById(R.id.bxm_sdk_tv_close_video).performClick();
        ad.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));

        assertEquals(Arrays.asList("close"), events);
    }
}
