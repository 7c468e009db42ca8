/*
 * Stand-in for the company's ad/user SDK native event types (vip.qfq.sdk.ad.inner.QfqNativeEvent, not served).
 */
package vip.qfq.sdk.ad.inner;

public class QfqNativeEvent {
    public interface IQfqResUseListener {
        void success();

        void fail();
    }
}
