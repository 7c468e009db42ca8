/*
 * Base for navigation modules backed by a fragment. The subclass supplies createFragment, which
 * getFragment calls lazily and caches. init stores the config and a random tag that names the
 * fragment in R.id.fragment_container. Selection then shows, hides or first adds that fragment and
 * updates the status bar. isValid forces fragment creation, so a subclass that returns null makes
 * the module invalid.
 */
package vip.qfq.component.navigation;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.util.UUID;

import vip.qfq.component.R;
import vip.qfq.component.util.QfqFragmentUtil;
import vip.qfq.component.util.QfqImageLoader;
import vip.qfq.sdk.ad.inner.QfqInnerEventUtil;

public abstract class QfqFragmentModule implements IQfqModule {
    private long statisticsTime;
    /**
     * Fragment界面
     */
    private Fragment fragment;

    /**
     * 配置信息
     */
    protected QfqModuleConfig config;

    /**
     * 当前是否正在显示
     */
    private boolean isShowing;

    /**
     * Set in init; attachFragment, show and hide all find the fragment by it, so init must come
     * before them.
     */
    private String tag;

    @Override
    public void attachFragment(Context context, boolean preload) {
        if (preload) {
            QfqFragmentUtil.preloading(context, R.id.fragment_container, getFragment(), tag);
        } else {
            QfqFragmentUtil.add(context, R.id.fragment_container, getFragment(), tag);
        }
    }

    @Override
    public QfqModuleConfig getConfig() {
        return config;
    }

    @Override
    public Fragment getFragment() {
        // A null from createFragment is not cached, so every later call tries to create the
        // fragment again.
        if (fragment == null) {
            fragment = createFragment();
        }
        return fragment;
    }

    @Override
    public void init(Context context, QfqModuleConfig config) {
        this.config = config;

        // A random tag keeps two modules of the same kind apart in one container; a second init
        // gives a tag that no longer matches a fragment already added under the old one.
        this.tag = UUID.randomUUID().toString();

        //标签图片可能是网络的,为优化体验提前下载好,
        QfqImageLoader.preloadTabIcon(context, config.getNormalImg(), config.isProtruding());
        QfqImageLoader.preloadTabIcon(context, config.getSelectedImg(), config.isProtruding());
    }

    @Override
    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public boolean isValid() {
        return getFragment() != null;
    }

    @Override
    public void onModuleSelected(Context context, boolean isSelected, boolean isPreload) {
        // Re-selecting the current state does nothing, so clicking the active tab neither re-adds
        // nor re-shows its fragment. isPreload is not used here.
        if (isSelected == isShowing()) {
            return;
        }

        this.isShowing = isSelected;

        // For ACTION_OPEN_ACTIVITY the showing flag still changes, but no fragment or status bar
        // is touched.
        if (config.getAction() == IQfqModule.ACTION_SHOW_FRAGMENT){
            //显隐Fragment
            toggleFragment(context, isSelected);

            if(context instanceof Activity){
                Activity activity = (Activity) context;
                // This runs on deselect as well as select, so when tabs switch, whichever of the
                // two calls runs last sets the bar.
                QfqInnerEventUtil.updateStatusBarState(activity, true, null, config.isDarkTheme());
            }
        }
    }

    @Override
    public void statistics(){
        long curTime = System.currentTimeMillis();
        // Same 800 ms debounce as QfqBaseModule, with statisticsTime updated on every call.
        if(curTime - statisticsTime > 800){
            String eventId = config.getStatistics();
            if(!TextUtils.isEmpty(eventId)){
                QfqInnerEventUtil.eventStatistics("BottomNavigationClick", eventId);
                Log.d("statistics", "report statistics:" + eventId);
            }
        }
        statisticsTime = curTime;
    }

    /**
     * 创建实体Fragment
     */
    protected abstract Fragment createFragment();

    /**
     * 显隐Fragment
     */
    private void toggleFragment(Context context, boolean show) {
        Fragment fragment = getFragment();
        if (fragment == null) {
            return;
        }

        if (show) {
            // A fragment that was never attached (no preloading support) is added on first show; a
            // preloaded one is already added and is only shown by tag.
            if (!fragment.isAdded()) {
                attachFragment(context, false);
            } else {
                QfqFragmentUtil.show(context, tag);
            }
        } else {
            QfqFragmentUtil.hide(context, tag);
        }
    }
}
