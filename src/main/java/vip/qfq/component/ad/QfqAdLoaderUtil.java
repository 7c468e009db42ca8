package vip.qfq.component.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import vip.qfq.sdk.ad.QfqAdSdk;

/**
 * Loads ads of the SDK into the app's views.
 */
public class QfqAdLoaderUtil {

    /**
     * Fills the container (a ViewGroup) with the feed ad of adCode, as wide as the container.
     */
    public static void loadFeed(Activity activity, View container, String adCode, QfqFeedAdAdapter listener) {
        QfqAdSdk.getAdManager().showFeedAd(activity, adCode, 0, (ViewGroup) container, listener);
    }
}
