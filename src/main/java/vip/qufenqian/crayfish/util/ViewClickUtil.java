/*
 * Wraps a listener in an anonymous one that keeps its own last-click time. The half-second window
 * therefore applies per view and per call of setClickListener.
 */
package vip.qufenqian.crayfish.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listeners that ignore a second tap on the same view within half a second.
 */
public class ViewClickUtil {

    private static final long MIN_INTERVAL = 500L;

    public static void setClickListener(View view, View.OnClickListener listener) {
        if (view == null) return;
        if (listener == null) {
            // A null listener removes whatever listener, wrapped or not, the view had.
            view.setOnClickListener(null);
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            // Starts one interval in the past, so the very first tap always passes.
            private long lastClick = -MIN_INTERVAL;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                // elapsedRealtime is unaffected by wall-clock changes. A tap exactly 500 ms after
                // the last accepted one passes, and dropped taps do not move the window.
                if (now - lastClick < MIN_INTERVAL) return;
                lastClick = now;
                listener.onClick(v);
            }
        });
    }
}
