/*
 * Checks three process-wide dispatchers. EventBus delivers tab switches and a sticky sign-in
 * event. LocalBroadcaster dispatches by registered name and to its doubled-reward handler.
 * TrafficRecorder fans one traffic tick out to speed and data listeners. Each test undoes its
 * registrations in finally, since the singletons outlive it.
 */
package kit.base.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kit.base.core.event.TabSwitchEvent;
import kit.base.core.event.signin.RewardSignInEvent;
import kit.base.core.manager.LocalBroadcaster;
import kit.base.core.manager.TrafficRecorder;
import lib.netflow.core.speed.NetworkSpeedListener;
import module.common.core.listener.NetflowListener;
import vip.qufenqian.crayfish.constant.BottomTabEnum;

@RunWith(RobolectricTestRunner.class)
public class EventsAndBroadcastsTest {

    /** Subscribes the way MainActivity (tab switch) and the walk tab (sticky sign-in) do. */
    public static class Screen {
        /**
         * Each field holds the last event of its type so the test can check what arrived.
         */
        TabSwitchEvent tab;
        RewardSignInEvent signIn;

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(TabSwitchEvent event) {
            tab = event;
        }

        /**
         * sticky = true lets registration deliver the last sticky RewardSignInEvent posted before
         * it.
         */
        @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
        public void onMessageEvent(RewardSignInEvent event) {
            signIn = event;
        }
    }

    @Test
    public void eventsPostedByOneScreenReachTheSubscriberOfAnother() {
        // MainActivity posts the sign-in event before the walk tab registers: only a sticky post reaches it.
        EventBus.getDefault().postSticky(new RewardSignInEvent());
        Screen screen = new Screen();
        EventBus.getDefault().register(screen);
        try {
            EventBus.getDefault().post(new TabSwitchEvent(BottomTabEnum.qfq_web_netflow));
            ShadowLooper.idleMainLooper();
            assertEquals(BottomTabEnum.qfq_web_netflow, screen.tab.getTab());
            assertNotNull(screen.signIn);
        } finally {
            EventBus.getDefault().unregister(screen);
            // Sticky events stay in the default bus until removed; clearing them keeps this one
            // from reaching later subscribers.
            EventBus.getDefault().removeAllStickyEvents();
        }
    }

    @Test
    public void broadcastReachesOnlyARegisteredNameAndRewardsReachTheRegisteredHandler() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocalBroadcaster broadcaster = LocalBroadcaster.getInstance();
        List<String> got = new ArrayList<>();
        broadcaster.register("qfqNotificationName4MainActivity", (context, url) -> got.add("notice " + url));
        broadcaster.setMultipleHandler((a, from, url, code, multiple) -> got.add(from + " " + url + code + " x" + multiple));
        try {
            broadcaster.send(activity, "qfqNotificationName4MainActivity", "http://127.0.0.1/notify/");
            // welcomeCountOnPause has no receiver registered here, so this send adds nothing to
            // the list.
            broadcaster.send(activity, "welcomeCountOnPause");
            broadcaster.requestMultipleReward(activity, "walk", "http://127.0.0.1/api/", "c1", 3);
            assertEquals(Arrays.asList("notice http://127.0.0.1/notify/", "walk http://127.0.0.1/api/c1 x3"), got);
        } finally {
            broadcaster.unregister("qfqNotificationName4MainActivity");
            broadcaster.setMultipleHandler(null);
        }
    }

    @Test
    public void trafficTickReachesEachListenerKindOnTheMainThreadWithItsOwnMeaning() throws Exception {
        TrafficRecorder recorder = TrafficRecorder.getInstance();
        // The arrays let the anonymous listeners hand values back to the test.
        long[] speed = new long[2];
        long[] flow = new long[2];
        NetworkSpeedListener speedListener = new NetworkSpeedListener() {
            @Override
            public void onSpeed(long total, long lastTotal) {
                speed[0] = total;
                speed[1] = lastTotal;
                recorder.removeListener(this); // as the accelerate tab does once its screen is gone
            }
        };
        NetflowListener netflowListener = (timestamp, bytes) -> {
            flow[0] = timestamp;
            flow[1] = bytes;
        };
        recorder.addListener(speedListener);
        recorder.addListener(netflowListener);
        try {
            long before = System.currentTimeMillis();
            // The tick runs on its own thread, and join waits for it to finish.
            Thread tick = new Thread(() -> recorder.record(150000L, 100000L));
            tick.start();
            tick.join();
            // Still 0 after join: speed reaches its listener through the main looper, not on the
            // ticking thread.
            assertEquals(0L, speed[0]);
            ShadowLooper.idleMainLooper();
            // The speed listener gets both raw totals. The netflow listener gets their difference,
            // 150000 − 100000 = 50000, with a millisecond timestamp no earlier than the start.
            assertEquals(150000L, speed[0]);
            assertEquals(100000L, speed[1]);
            assertTrue(flow[0] >= before);
            assertEquals(50000L, flow[1]);

            // A second tick from the test thread: only the netflow listener reports the new 260000
            // − 200000 = 60000, the speed listener having removed itself on its first call.
            recorder.record(260000L, 200000L);
            assertEquals(150000L, speed[0]);
            assertEquals(60000L, flow[1]);
        } finally {
            // The speed listener is already gone, so only the netflow listener is removed here.
            recorder.removeListener(netflowListener);
        }
    }
}
