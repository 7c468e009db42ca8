package vip.qufenqian.crayfish.util;

import android.content.Context;

/**
 * Keys that stay quiet for some hours once set, e.g. a prompt shown at most once in 12 hours.
 */
public class ExpiryPrefs {

    private static final long HOUR = 60 * 60 * 1000L;

    /**
     * True when the key was never set or its hours have passed.
     */
    public static boolean isExpired(Context context, String key) {
        return System.currentTimeMillis() >= PrefUtils.getLong(context, "expiry_" + key, 0L);
    }

    public static void setExpiry(Context context, String key, int hours) {
        PrefUtils.putLong(context, "expiry_" + key, System.currentTimeMillis() + hours * HOUR);
    }
}
