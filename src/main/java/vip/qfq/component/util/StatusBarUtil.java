/*
 * Lets an activity draw behind the status bar: fixedWindow lays content out under a transparent
 * bar, and setStatusBarColor recolors the bar.
 */
package vip.qfq.component.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * Called before super.onCreate: the screen lays out under a transparent status bar, full size.
     */
    public static void fixedWindow(Activity activity) {
        Window window = activity.getWindow();
        // Content now starts at the screen top, so views must leave room for the bar themselves.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setStatusBarColor(activity, Color.TRANSPARENT);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The color set below only shows with the translucent flag cleared and bar backgrounds
        // drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
