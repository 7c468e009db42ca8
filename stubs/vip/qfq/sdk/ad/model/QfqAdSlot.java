/*
 * Stand-in for the company's ad/user SDK ad slot (vip.qfq.sdk.ad.model.QfqAdSlot, not served): a plain holder.
 */
package vip.qfq.sdk.ad.model;

public class QfqAdSlot {
    private String adCode;
    private int width;
    private int height;

    public String getAdCode() {
        return adCode;
    }

    public static class Builder {
        private final QfqAdSlot slot = new QfqAdSlot();

        public Builder adCode(String adCode) {
            slot.adCode = adCode;
            return this;
        }

        public Builder adViewAcceptedSize(int width, int height) {
            slot.width = width;
            slot.height = height;
            return this;
        }

        public QfqAdSlot build() {
            return slot;
        }
    }
}
