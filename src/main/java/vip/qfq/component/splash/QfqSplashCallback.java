package vip.qfq.component.splash;

/**
 * Qfq开屏回调生命周期
 */
public interface QfqSplashCallback {
    /**
     * Values of the type passed to onAdFinished, as listed there.
     */
    int SKIP = 0, TIMEOUT = 1, ERROR = 2, INTERCEPT = 3, APP_TIMEOUT = 4;

    /**
     * 物料展示
     *
     * @param adId 广告ID
     */
    void onAdShow(String adId);

    /**
     * 开屏相关事件完成, 用于通知启动页该结束activity
     *
     * @param type 开屏结束类型,
     *             0 -> 用户手动跳过, 1 -> 超时, 2 -> 加载异常,
     *             3 -> 被拦截, 4 -> App超时
     */
    void onAdFinished(int type);
}
