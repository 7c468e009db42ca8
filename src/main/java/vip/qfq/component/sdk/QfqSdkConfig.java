/*
 * Holds the settings QfqManager uses to start the ad SDK and Umeng. It is filled through the
 * Builder, and QfqManager.init then sets the fallback app name and the channel, since the Builder
 * has no channel setter. The app id and channel getters prefer values reported by
 * QfqInnerEventUtil and use the stored fields only when those are empty.
 */
package vip.qfq.component.sdk;

import android.text.TextUtils;

import vip.qfq.sdk.ad.inner.QfqInnerEventUtil;

/**
 * sdk 配置类
 */

public class QfqSdkConfig {
    private String appId;               // 亮剑appid
    private String appName;             // 亮剑产品名称
    private String appChannel;          // 渠道号
    private String md5;                 // md5
    private String umengSecret;         // 优盟secret
    private String pushActivityName;    // 优盟Activity Name
    private boolean debug;              // 是否debug

    /**
     * Example: if the ad SDK reports channel "A" and init stored "B", this returns "A"; if the SDK
     * reports an empty or null channel, it returns "B".
     */
    public String getAppChannel() {
        // 优先使用sdk返回的渠道号
        String channelId = QfqInnerEventUtil.getChannelId();
        if (!TextUtils.isEmpty(channelId)) {
            return channelId;
        }
        return appChannel;
    }

    public String getAppId() {
        // Same order as getAppChannel: a non-empty id reported by the SDK overrides the set one,
        // so setAppId has effect only while the SDK reports none.
        String id = QfqInnerEventUtil.getAppId();
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getMd5() {
        return md5;
    }

    public String getPushActivityName() {
        return pushActivityName;
    }

    public String getUmengSecret() {
        return umengSecret;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setPushActivityName(String pushActivityName) {
        this.pushActivityName = pushActivityName;
    }

    public void setUmengSecret(String umengSecret) {
        this.umengSecret = umengSecret;
    }

    /**
     * Fluent builder whose setters each return this; build copies the fields into a new
     * QfqSdkConfig, so one Builder can make several separate configs, and debug is false unless
     * set.
     */
    public static final class Builder {
        private String appId;
        private String appName;
        private String md5;
        private boolean debug;
        private String umengSecret;
        private String pushActivityName;

        public QfqSdkConfig build() {
            QfqSdkConfig sdkConfig = new QfqSdkConfig();
            sdkConfig.setAppName(this.appName);
            sdkConfig.setAppId(this.appId);
            sdkConfig.setMd5(this.md5);
            sdkConfig.setDebug(this.debug);
            sdkConfig.setUmengSecret(this.umengSecret);
            sdkConfig.setPushActivityName(this.pushActivityName);
            return sdkConfig;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setMd5(String md5) {
            this.md5 = md5;
            return this;
        }

        public Builder setPushActivityName(String pushActivityName) {
            this.pushActivityName = pushActivityName;
            return this;
        }

        public Builder setUmengSecret(String umengSecret) {
            this.umengSecret = umengSecret;
            return this;
        }
    }
}
