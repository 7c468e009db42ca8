package vip.qfq.component.ad;

import vip.qfq.sdk.ad.QfqAdManager;

/**
 * A feed ad listener with empty hooks: override the ones wanted.
 */
public class QfqFeedAdAdapter implements QfqAdManager.FeedAdListener {

    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdClose() {
    }
}
