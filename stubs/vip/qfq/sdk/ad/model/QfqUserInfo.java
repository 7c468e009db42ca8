/*
 * Stand-in for the company's ad/user SDK login result (vip.qfq.sdk.ad.model.QfqUserInfo, not served).
 */
package vip.qfq.sdk.ad.model;

public class QfqUserInfo {
    public final String userId;

    public QfqUserInfo(String userId) {
        this.userId = userId;
    }
}
