/*
 * Stand-in for Umeng's common SDK set-up (com.umeng.commonsdk.UMConfigure, not used here): logs the call; no
 * analytics service is reached.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        if (logEnabled) {
            Log.d("UMConfigure", "init:[channel=" + channel + ", deviceType=" + deviceType + "]");
        }
    }
}
