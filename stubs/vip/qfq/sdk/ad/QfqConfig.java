/*
 * Stand-in for the company's ad/user SDK configuration (vip.qfq.sdk.ad.QfqConfig, not served): a plain holder
 * built by QfqManager; the app id and channel come back through QfqInnerEventUtil.getAppId/getChannelId.
 */
package vip.qfq.sdk.ad;

public class QfqConfig {
    private String appId;
    private String appName;
    private String appChannel;
    private String secret;
    private boolean debug;

    public String getAppId() {
        return appId;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public static class Builder {
        private final QfqConfig config = new QfqConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder appChannel(String appChannel) {
            config.appChannel = appChannel;
            return this;
        }

        public Builder secret(String secret) {
            config.secret = secret;
            return this;
        }

        public Builder isDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public QfqConfig build() {
            return config;
        }
    }
}
