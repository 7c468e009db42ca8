/*
 * Builds millisecond ranges over local calendar days and compares two instants by calendar day. It
 * also formats second counts as clock text. Each range method starts from its own startOfToday()
 * Calendar and moves it back by calendar fields. A range that is still running takes
 * System.currentTimeMillis() as its end.
 */
package vip.qufenqian.crayfish.util;

import java.util.Calendar;
import java.util.Locale;

/**
 * Local-time day ranges {start, end} in ms (a range that has not ended yet ends now), and countdown texts.
 */
public class DateUtils {

    /**
     * Uses a fresh Calendar in the default zone and locale with its time-of-day fields zeroed, so
     * it marks today's local midnight. Each caller gets its own instance and can shift it freely.
     */
    private static Calendar startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    public static long[] getTodayRange() {
        return new long[]{startOfToday().getTimeInMillis(), System.currentTimeMillis()};
    }

    /**
     * The end is today's midnight, so yesterday's range is closed. Stepping back one calendar day,
     * rather than 24 hours, follows the calendar when a day is not 24 hours long.
     */
    public static long[] getYesterdayRange() {
        Calendar c = startOfToday();
        long end = c.getTimeInMillis();
        c.add(Calendar.DAY_OF_MONTH, -1);
        return new long[]{c.getTimeInMillis(), end};
    }

    /**
     * The week starts on Monday.
     */
    public static long[] getThisWeekRange() {
        Calendar c = startOfToday();
        // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, and adding 5 mod 7 maps Monday to 0 and
        // Sunday to 6. For example, Wednesday (4) gives 9 % 7 = 2, so the range starts two days
        // back.
        int daysSinceMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DAY_OF_MONTH, -daysSinceMonday);
        return new long[]{c.getTimeInMillis(), System.currentTimeMillis()};
    }

    public static long[] getThisMonthRange() {
        Calendar c = startOfToday();
        // The hour fields are already zeroed, so this is midnight on day 1 of the current month.
        c.set(Calendar.DAY_OF_MONTH, 1);
        return new long[]{c.getTimeInMillis(), System.currentTimeMillis()};
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Both instants are read in the default time zone. The same day-of-year in different years
        // does not match.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Seconds as "mm:ss", or "HH:mm:ss" from one hour on; e.g. 300 gives "05:00".
     */
    public static String formatSeconds(long seconds) {
        // Negative input clamps to 0 and gives "00:00". For example, 3725 gives 3725/3600=1,
        // 125/60=2 and 3725%60=5, so "01:02:05".
        long s = Math.max(0, seconds);
        if (s >= 3600) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", s / 60, s % 60);
    }
}
