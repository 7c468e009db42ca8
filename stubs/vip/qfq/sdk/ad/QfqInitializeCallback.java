/*
 * Stand-in for the company's ad/user SDK init callback (vip.qfq.sdk.ad.QfqInitializeCallback, not served).
 */
package vip.qfq.sdk.ad;

public interface QfqInitializeCallback {
    void onQfqInitSucceed();

    void onQfqInitFailed(String errorMsg);
}
