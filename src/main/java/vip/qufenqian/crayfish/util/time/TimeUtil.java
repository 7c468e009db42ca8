package vip.qufenqian.crayfish.util.time;

import android.net.TrafficStats;

/**
 * The device's traffic counters.
 */
public class TimeUtil {

    /**
     * Bytes received plus sent since boot, all interfaces.
     */
    public static long getTotalBytes() {
        return Math.max(0, TrafficStats.getTotalRxBytes()) + Math.max(0, TrafficStats.getTotalTxBytes());
    }
}
