/*
 * Stand-in for the Bxm ad SDK's ad tracking (com.bianxianmao.sdk.tracker.AdTrackerManager, not served): logs the
 * show/click tracking URLs instead of calling them.
 */
package com.bianxianmao.sdk.tracker;

import android.content.Context;
import android.util.Log;

import java.util.List;

public class AdTrackerManager {
    private static final AdTrackerManager INSTANCE = new AdTrackerManager();

    public static AdTrackerManager getInstance() {
        return INSTANCE;
    }

    public void report(Context context, List<String> urls) {
        Log.d("AdTrackerManager", "report:" + urls);
    }
}
