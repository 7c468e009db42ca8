/*
 * Counts today's device-wide network traffic as the TrafficStats total minus a stored baseline.
 * start loads the saved date and baseline from PrefUtils and schedules a timer task every two
 * minutes, with the first run at once. On a day change that task moves the baseline to the current
 * total; otherwise it refreshes the netflow widget. getTodayTrafficBytes compares the live totals
 * with the baseline held in memory.
 */
package app.net.monitor;

import android.content.Context;
import android.net.TrafficStats;
import android.os.SystemClock;

import java.util.Timer;
import java.util.TimerTask;

import vip.qufenqian.crayfish.network.widget.NetflowAppUsedWidget;
import vip.qufenqian.crayfish.util.DateUtils;
import vip.qufenqian.crayfish.util.PrefUtils;

public class TrafficMonitor {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile TrafficMonitor instance;
    public long trafficDate;
    private Context context;
    private long baselineBytes;
    private Timer timer;

    private TrafficMonitor(){}


    public static TrafficMonitor getInstance() {
        if (instance == null) {
            synchronized (TrafficMonitor.class) {
                if (instance == null) {
                    instance = new TrafficMonitor();
                }
            }
        }
        return instance;
    }

    public void start(Context context) {
        this.context = context;
        // A second start only swaps the context; the running timer and the loaded values stay as
        // they are.
        if (timer == null) {
            trafficDate = PrefUtils.getLong(context, "key_traffic_stats_date", 0L);
            baselineBytes = PrefUtils.getLong(context, "key_today_traffic_stats_bytes", 0L);
            // A baseline taken before this boot no longer holds: the totals restarted from zero at boot.
            if (trafficDate < System.currentTimeMillis() - SystemClock.elapsedRealtime()) baselineBytes = 0;
            timer = new Timer();
            // 120 * 1000L is 120000 ms, so the task runs every two minutes, starting immediately.
            timer.schedule(new TrafficCheckTask(), 0, 120 * 1000L);
        }
    }

    public long getTodayTrafficBytes() {
        // Received plus sent bytes since boot, less the baseline; for example, totals of 5,000,000
        // with a baseline of 3,000,000 give 2,000,000.
        return TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes() - baselineBytes;
    }

    class TrafficCheckTask extends TimerTask {
        @Override
        public void run() {
            // On a new day, or with the totals below the baseline, the baseline and date are reset
            // and saved, and that tick skips the widget refresh.
            long total = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
            // trafficDate is 0 on a first start, which is not today, so the first tick sets a
            // baseline.
            if (!DateUtils.isSameDay(trafficDate, System.currentTimeMillis()) || total < baselineBytes) {
                // 新的一天：以当前累计流量作为基准重新计数
                baselineBytes = total;
                trafficDate = System.currentTimeMillis();
                PrefUtils.putLong(context, "key_traffic_stats_date", trafficDate);
                PrefUtils.putLong(context, "key_today_traffic_stats_bytes", baselineBytes);
                return;
            }
            NetflowAppUsedWidget.refresh(context);
        }

        private TrafficCheckTask() {}
    }
}
