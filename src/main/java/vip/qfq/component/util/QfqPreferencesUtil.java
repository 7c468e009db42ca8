/*
 * Reads and writes the component's key-value settings in one private SharedPreferences file.
 * Writes use apply, so they show at once to later reads in the process and reach disk in the
 * background.
 */
package vip.qfq.component.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The component's settings (template cache, splash config, privacy consent, permission flag).
 */
public class QfqPreferencesUtil {
    private static final String NAME = "qfq_component";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // null when the key has never been written.
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        // false when the key has never been written.
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
