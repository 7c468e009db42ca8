/*
 * Sends SDK messages to Android's log under one tag and keeps a timestamped in-memory run log,
 * pushing the whole text to a registered LogListener on each change. Every logging and run-log
 * method does nothing unless the static enabled flag is true, while setLogListener works
 * regardless.
 */
package com.zennerix.sdk.ad.util;

import android.util.Log;

import androidx.annotation.Keep;

import com.bianxianmao.sdk.manager.BDAdvanceConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 自定义Log类
 */
public class BxmLog {
    /**
     * Set once at class load from the SDK config instance; because the field is public, later
     * writes switch all output on or off at runtime.
     */
    public static boolean enabled = BDAdvanceConfig.getInstance().b();
    public static boolean logOverride = false;
    private static final String TAG = "bxm_sdk";
    /**
     * Grows without bound until cleared.
     */
    private static String runLog = "";
    private static LogListener logListener;

    public static void error(String msg) {
        if (enabled) {
            Log.e(TAG, msg);
        }
    }

    public static void warn(String msg) {
        if (enabled) {
            Log.w(TAG, msg);
        }
    }

    public static void verbose(String msg) {
        if (enabled) {
            Log.v(TAG, msg);
        }
    }

    public static void info(String msg) {
        if (enabled) {
            Log.i(TAG, msg);
        }
    }

    public static void debug(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }

    public static void infoTrace(Throwable e) {
        if (enabled) {
            Log.i(TAG, Log.getStackTraceString(e));
        }
    }

    public static void errorTrace(Throwable e) {
        if (enabled) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Keep
    public static void clearRunlog() {
        if (enabled) {
            runLog = "";
            if (logListener != null) {
                logListener.updateLog(runLog);
            }
        }
    }

    public static void appendRunLog(String msg) {
        if (enabled) {
            // A new formatter is built on each call, and the time has no date part, so entries
            // from different days cannot be told apart.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());
            String thisTime = formatter.format(curDate);
            // Each entry is a newline, the message, then " +" and the time; for example, "load ok"
            // at 14:03:07 appends "\nload ok +14:03:07".
            runLog = runLog + "\n" + msg + " +" + thisTime;
            if (logListener != null) {
                logListener.updateLog(runLog);
            }
        }
    }

    @Keep
    public static void setLogListener(LogListener logListener) {
        BxmLog.logListener = logListener;
    }

}
