/*
 * Holds the splash settings as plain mutable fields with getters and setters. In the code here,
 * mustAgreeProtocol decides whether declining the privacy notice blocks the flow, and
 * needPermission decides whether denied permissions are asked for again. The other values are only
 * stored and returned.
 */
package vip.qfq.component.splash;

/**
 * 开屏配置类
 */
public class QfqSplashConfig {
    /**
     * 是否必须同意隐私协议
     */
    private boolean mustAgreeProtocol;

    /**
     * 是否必须获取权限, 否则拒绝权限后仍继续启动
     */
    private boolean needPermission;

    /**
     * 最大超时时长
     * <p>
     * 单位: ms , 默认30000
     */
    private long maxTimeout;

    private boolean supportTimeoutStarted;

    /**
     * 开屏拦截器
     */
    private QfqSplashIntercept intercept;

    /**
     * Defaults are agreement required, supportTimeoutStarted on and maxTimeout 30000 ms.
     * needPermission stays false and intercept stays null, so denied permissions do not block
     * launch unless needPermission is enabled.
     */
    public QfqSplashConfig() {
        mustAgreeProtocol = true;
        supportTimeoutStarted = true;
        maxTimeout = 30000;
    }

    public QfqSplashIntercept getIntercept() {
        return intercept;
    }

    public long getMaxTimeout() {
        return maxTimeout;
    }

    public boolean isMustAgreeProtocol() {
        return mustAgreeProtocol;
    }

    public boolean isNeedPermission() {
        return needPermission;
    }

    public boolean isSupportTimeoutStarted() {
        return supportTimeoutStarted;
    }

    public void setIntercept(QfqSplashIntercept intercept) {
        this.intercept = intercept;
    }

    public void setMaxTimeout(long maxTimeout) {
        this.maxTimeout = maxTimeout;
    }

    public void setMustAgreeProtocol(boolean mustAgreeProtocol) {
        this.mustAgreeProtocol = mustAgreeProtocol;
    }

    public void setNeedPermission(boolean needPermission) {
        this.needPermission = needPermission;
    }

    public void setSupportTimeoutStarted(boolean supportTimeoutStarted) {
        this.supportTimeoutStarted = supportTimeoutStarted;
    }
}
