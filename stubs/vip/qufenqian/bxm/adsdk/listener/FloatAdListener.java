/*
 * Stand-in for the Bxm ad SDK's floating icon ad listener (vip.qufenqian.bxm.adsdk.listener.FloatAdListener, not served).
 */
package vip.qufenqian.bxm.adsdk.listener;

public interface FloatAdListener {
    void onError();

    void onShow();
}
