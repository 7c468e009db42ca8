package vip.qfq.component.manager;

import android.app.Activity;

import vip.qfq.sdk.ad.QfqUserManager;

/**
 * Entry points implemented by QfqAllGroupApiManagerImpl and handed out by QfqComponentManager.
 */
public interface QfqAllGroupApiManager {

    /**
     * 绑定渠道用户id
     *
     * @param member 渠道用户ID
     * @param userListener sdk登陆用户信息回调
     */
    void bindMember(QfqUserManager.UserListener userListener, String member);

    /**
     * 下载组件版本校验升级
     *
     * @param activity activity
     * @param showLatestToast 是否提示最新版本
     */
    void checkAppUpdate(Activity activity, boolean showLatestToast);

}
