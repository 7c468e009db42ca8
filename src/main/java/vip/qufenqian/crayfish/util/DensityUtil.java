package vip.qufenqian.crayfish.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to px, rounded; the forms without a context use the system's display metrics.
 */
public class DensityUtil {

    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
