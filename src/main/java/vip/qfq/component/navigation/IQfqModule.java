package vip.qfq.component.navigation;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Contract for one bottom navigation tab. QfqModuleManager calls init first, then isValid, and
 * then attachFragment when preloading is supported. Invalid modules are dropped.
 * ACTION_OPEN_ACTIVITY tabs never become the default tab.
 */
public interface IQfqModule {

    /**
     * 当前模块是否合法
     *
     * @return true合法,false不合法
     */
    boolean isValid();

    /**
     * 初始化模块配置
     */
    void init(Context context, QfqModuleConfig config);

    /**
     * 获取抽象配置对象
     */
    QfqModuleConfig getConfig();

    /**
     * 获取配置的实体fragment
     */
    Fragment getFragment();

    /**
     * 关联到界面上
     */
    void attachFragment(Context context, boolean preload);

    /**
     * 模块被点击后的回调
     *
     * @param context    上下文
     * @param isSelected 模块激活状态
     * @param isPreload 是否预加载
     */
    void onModuleSelected(Context context, boolean isSelected, boolean isPreload);

    /**
     * 当前模块是否正在显示
     */
    boolean isShowing();

    /**
     * 上报模块选择
     */
    void statistics();

    /**
     * 点击响应动作
     */
    int ACTION_SHOW_FRAGMENT = 0;

    /**
     * 点击响应动作
     */
    int ACTION_OPEN_ACTIVITY = 1;

    /**
     * WEB UI
     */
    String QFQ_WEB = "QFQ_WEB";

    /**
     * 个人中心 UI
     */
    String QFQ_MINE = "QFQ_MINE";

    /**
     * 快手内容联盟 UI
     */
    String QFQ_KS_CONTENT = "QFQ_KS_CONTENT";



    /**
     * KsContentPage 对应的布局是 场景id普通配置
     */
    String KS_CONTENT_TYPE_DEFAULT = "default";

    /**
     * KsContentPage 对应的布局是 sdk feed流
     */
    String KS_CONTENT_TYPE_FEED = "feed";
}
