/*
 * Checks the rules behind the netflow screens under Robolectric: the usage ranking's queried
 * ranges, filtering and order, session counting on the app detail screen, byte and duration
 * formatting, and today's traffic after a reboot. SystemData supplies installed apps, usage access
 * and per-uid traffic that the replaced statistics service sums. Each test builds its own data.
 * tearDown stops the TrafficMonitor singleton, so a monitor started in one test does not carry its
 * timer and state into the next.
 */
package vip.qufenqian.crayfish.function.netflow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.List;

import app.net.monitor.TrafficMonitor;
import app.tools.AppUtils;
import netflow.core.common.util.UsagePermissionUtil;
import vip.qufenqian.crayfish.constant.AppUsageSortConstant;
import vip.qufenqian.crayfish.entities.AppUsageModel;
import vip.qufenqian.crayfish.util.DateUtils;
import vip.qufenqian.crayfish.util.PrefUtils;
import vip.qufenqian.networkbao.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the netflow screens rest on: the ranking's periods and order, sessions, formats, today's count.
 */
@RunWith(RobolectricTestRunner.class)
public class NetflowRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The reboot test starts TrafficMonitor, a process-wide singleton; if it is not stopped, its
     * timer keeps running and later tests would get the already started instance.
     */
    @After
    public void tearDown() throws Exception {
        SystemData.stopTrafficMonitor();
    }

    @Test
    public void rankingAsksForEachPeriodsRangeAndSortsAppsWithTrafficByTotal() throws Exception {
        // Three packages with uids 10100 to 10102, no flags and 10-byte apk files; uid 10999 below
        // gets traffic but has no package.
        SystemData.installApp(app, "com.example.video", "视频", 10100, 0, 10);
        SystemData.installApp(app, "com.example.chat", "聊天", 10101, 0, 10);
        SystemData.installApp(app, "com.example.idle", "闲置", 10102, 0, 10);
        SystemData system = new SystemData();
        long now = System.currentTimeMillis();
        // Every record is one second old, so it falls inside each period's range, whose end is
        // taken from the clock at query time. Today's totals are then: video 500 Wi-Fi, chat 300
        // Wi-Fi plus 300 mobile, idle 0 mobile, and uid 10999 9000 Wi-Fi with no app.
        system.traffic(10100, true, 500, now - 1000);
        system.traffic(10101, true, 300, now - 1000);
        system.traffic(10101, false, 300, now - 1000);
        system.traffic(10102, false, 0, now - 1000);
        system.traffic(10999, true, 9000, now - 1000); // a uid without an app
        system.install(app);
        // Without usage access the list comes back empty before the statistics service is asked
        // for any range.
        SystemData.setUsageAccess(app, false);
        assertTrue(UsagePermissionUtil.getUsageList(app, AppUsageSortConstant.TODAY).isEmpty());
        assertTrue(system.asked.isEmpty());
        SystemData.setUsageAccess(app, true);

        // Periods and their DateUtils ranges, in the same order. The first range the service
        // records must start exactly at the period's start and end within one second of its end,
        // because the end is read from the clock later than here.
        AppUsageSortConstant[] periods = {AppUsageSortConstant.TODAY, AppUsageSortConstant.YESTERDAY, AppUsageSortConstant.THIS_WEEK, AppUsageSortConstant.MONTH};
        long[][] ranges = {DateUtils.getTodayRange(), DateUtils.getYesterdayRange(), DateUtils.getThisWeekRange(), DateUtils.getThisMonthRange()};
        for (int i = 0; i < periods.length; i++) {
            system.asked.clear();
            List<AppUsageModel> list = UsagePermissionUtil.getUsageList(app, periods[i]);
            assertEquals(ranges[i][0], system.asked.get(0)[0]);
            assertTrue(Math.abs(ranges[i][1] - system.asked.get(0)[1]) < 1000);
            for (AppUsageModel m : list) assertEquals(periods[i].sortValue(), m.sortType);
        }
        // Only two apps remain: idle has no bytes and uid 10999 has no package. Chat's 300 + 300 =
        // 600 ranks it above video's 500 + 0, so the order is by Wi-Fi plus mobile, descending.
        List<AppUsageModel> today = UsagePermissionUtil.getUsageList(app, AppUsageSortConstant.TODAY);
        assertEquals(2, today.size());
        assertEquals("聊天 300 300", today.get(0).appTitle + " " + today.get(0).wifi + " " + today.get(0).mobile);
        assertEquals("视频 500 0", today.get(1).appTitle + " " + today.get(1).wifi + " " + today.get(1).mobile);
    }

    @Test
    public void detailCountsTheLastSessionAtTheEndOfTheEventsAndShowsNoRecordWithoutSessions() throws Exception {
        // A ten-second foreground session starting one minute after today's midnight, closed by
        // the last event in the list.
        long t = DateUtils.getTodayRange()[0] + 60_000;
        UsageStatsManager usage = app.getSystemService(UsageStatsManager.class);
        shadowOf(usage).addEvent("com.example.video", t, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(usage).addEvent("com.example.video", t + 10_000, UsageEvents.Event.MOVE_TO_BACKGROUND);

        // The video app's row 2 title counts that one session. The chat app has no events, so its
        // row 3 is itself the TextView with the no-record text, hence id 0.
        assertEquals("使用1次", firstText(detail("com.example.video"), 2, R.id.titleTv));
        assertEquals("暂无记录", firstText(detail("com.example.chat"), 3, 0));
    }

    @Test
    public void bytesAndDurationsAreWrittenInTheirLargestWholeUnit() {
        // 1023 stays in bytes, while 1024 is the first kilobyte. 1536 × 1024 is 1.5 MB, written
        // with one decimal.
        assertEquals("1023 B", AppUtils.formatBytes(1023));
        assertEquals("1.0 KB", AppUtils.formatBytes(1024));
        assertEquals("1.5 MB", AppUtils.formatBytes(1536 * 1024));
        // 59,999 ms is cut down to 59 s. From one minute upward, every smaller unit is written
        // even when it is zero: 86,401,000 ms is 1 day, 0 h, 0 min, 1 s.
        assertEquals("59秒", AppUtils.formatDuration(59_999));
        assertEquals("1分钟 0秒", AppUtils.formatDuration(60_000));
        assertEquals("1小时 2分钟 5秒", AppUtils.formatDuration(3_725_000));
        assertEquals("1天 0小时 0分钟 1秒", AppUtils.formatDuration(86_401_000));
    }

    @Test
    public void aRebootLaterThatDayCountsTodaysTrafficFromTheRestartedTotals() throws Exception {
        // the baseline was taken earlier today, before the device booted
        PrefUtils.putLong(app, "key_traffic_stats_date", System.currentTimeMillis() - SystemClock.elapsedRealtime() - 1000);
        // The stored date is one second before boot, so it is today but earlier than the restart.
        // The totals have restarted since then, and the test expects today to be 4000 received +
        // 1000 sent = 5000, not a difference from the stored 1,000,000.
        PrefUtils.putLong(app, "key_today_traffic_stats_bytes", 1_000_000);
        ShadowTrafficStats.setTotalRxBytes(4000);
        ShadowTrafficStats.setTotalTxBytes(1000);

        TrafficMonitor.getInstance().start(app);

        assertEquals(5000, TrafficMonitor.getInstance().getTodayTrafficBytes());
    }

    /**
     * Opens the detail screen for one package. It then waits up to 200 rounds of 20 ms (4 s) for
     * the adapter to have rows, idling the main looper each round so work posted to the main
     * thread runs.
     */
    private RecyclerView detail(String packageName) throws Exception {
        Intent intent = new Intent(app, NetflowAppUsageDetailActivity.class).putExtra("packageName", packageName);
        RecyclerView list = Robolectric.buildActivity(NetflowAppUsageDetailActivity.class, intent).setup().get().findViewById(R.id.recyclerView);
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return list;
    }

    /**
     * The text of row `row` (its own text when id is 0).
     */
    private static String firstText(RecyclerView list, int row, int id) {
        // A fixed 1080 by 1920 measure and layout make the RecyclerView create child views;
        // without it, getChildAt finds no rows.
        list.measure(1080 | 0x40000000, 1920 | 0x40000000);
        list.layout(0, 0, 1080, 1920);
        // row indexes laid-out children, not adapter positions.
        TextView view = id == 0 ? (TextView) list.getChildAt(row) : list.getChildAt(row).findViewById(id);
        return view.getText().toString();
    }
}
