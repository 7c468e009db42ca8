/*
 * Stand-in for the Bxm ad SDK's dp-to-px helper (com.zennerix.sdk.ad.util.DensityUtil, not served).
 */
package com.zennerix.sdk.ad.util;

import android.content.Context;

public class DensityUtil {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
