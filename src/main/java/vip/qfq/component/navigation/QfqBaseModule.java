/*
 * Base for navigation modules that have no fragment of their own. It stores the config, preloads
 * both tab icons, and tracks whether the module is showing. Unlike QfqFragmentModule, selection
 * only records the flag. init must run before statistics, which reads config.
 */
package vip.qfq.component.navigation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import vip.qfq.component.util.QfqImageLoader;
import vip.qfq.sdk.ad.inner.QfqInnerEventUtil;

/**
 * 底部导航框按钮配置
 */
public abstract class QfqBaseModule implements IQfqModule {
    /**
     * Time of the last statistics call, in milliseconds; it starts at 0, so the first call is
     * always reported.
     */
    private long statisticsTime;
    /**
     * 模块配置
     */
    protected QfqModuleConfig config;

    /**
     * 当前是否正在显示
     */
    private boolean isShowing;

    @Override
    public QfqModuleConfig getConfig() {
        return config;
    }

    @Override
    public void init(Context context, QfqModuleConfig config) {
        this.config = config;

        //标签图片可能是网络的,为优化体验提前下载好,
        QfqImageLoader.preloadTabIcon(context, config.getNormalImg(), config.isProtruding());
        QfqImageLoader.preloadTabIcon(context, config.getSelectedImg(), config.isProtruding());
    }

    @Override
    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public void onModuleSelected(Context context, boolean isSelected, boolean isPreload) {
        this.isShowing = isSelected;
    }

    @Override
    public void statistics(){
        long curTime = System.currentTimeMillis();
        // Debounce: a click within 800 ms of the previous call is not reported. For calls at 1000,
        // 1500 and 2400, the first is reported, the second is skipped (500), and the third is
        // reported (900).
        if(curTime - statisticsTime > 800){
            String eventId = config.getStatistics();
            if(!TextUtils.isEmpty(eventId)){
                QfqInnerEventUtil.eventStatistics("BottomNavigationClick", eventId);
                Log.d("statistics", "report statistics:" + eventId);
            }
        }
        // Updated even when nothing was reported, so steady clicks under 800 ms apart keep
        // suppressing reports.
        statisticsTime = curTime;
    }
}
