package vip.qfq.component.splash;

/**
 * 开屏任务启动拦截器
 */
public interface QfqSplashIntercept {

    /**
     * 是否允许启动开屏页
     * @param code 广告code
     * @return true, 允许启动任务, false, 终止任务
     */
    boolean canStartSplash(String code);
}
