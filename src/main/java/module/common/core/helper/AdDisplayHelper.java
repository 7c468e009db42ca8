package module.common.core.helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import module.common.core.listener.AdListener;
import vip.qfq.component.ad.QfqAdLoaderUtil;
import vip.qfq.component.ad.QfqFeedAdAdapter;
import vip.qfq.sdk.ad.QfqAdSdk;
import vip.qufenqian.crayfish.util.DensityUtil;

/**
 * Shows the SDK's feed, banner and splash ads in a screen's container.
 */
public class AdDisplayHelper {

    /**
     * Fills the container with the ad of code; the listener hears its show and its close.
     */
    public static void showAd(Activity activity, String code, ViewGroup container, final AdListener listener) {
        QfqAdLoaderUtil.loadFeed(activity, container, code, new QfqFeedAdAdapter() {
            @Override
            public void onAdShow() {
                listener.onAdShow();
            }

            @Override
            public void onAdClose() {
                listener.onAdClose();
            }
        });
    }

    /**
     * Fills the container (a ViewGroup) with the feed ad of code, as wide as the screen less marginPx.
     */
    public static void showFeedAd(Activity activity, String code, int marginPx, View container) {
        QfqAdSdk.getAdManager().showFeedAd(activity, code, DensityUtil.getScreenWidth(activity) - marginPx,
                (ViewGroup) container, new QfqFeedAdAdapter());
    }

    /**
     * Fills the container (a ViewGroup) with the ad of code, placed by gravity (Gravity.BOTTOM...).
     */
    public static void loadAd(Activity activity, String code, int gravity, View container) {
        QfqAdLoaderUtil.loadFeed(activity, container, code, new QfqFeedAdAdapter());
        if (container instanceof LinearLayout) {
            ((LinearLayout) container).setGravity(gravity);
        } else if (container instanceof FrameLayout) {
            ((FrameLayout.LayoutParams) ((ViewGroup) container).getChildAt(0).getLayoutParams()).gravity = gravity;
        }
    }
}
