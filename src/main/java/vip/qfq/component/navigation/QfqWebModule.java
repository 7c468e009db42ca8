/*
 * Builds the web page for a navigation module. createFragment turns the module config's URL and
 * ext map into a QfqCommonWebFragment, passing them in a Bundle. onModuleSelected instead opens
 * the web activity when the config's action is ACTION_OPEN_ACTIVITY. init turns preloading on when
 * the config leaves it at -1. All three methods read the config field inherited from
 * QfqFragmentModule.
 */
package vip.qfq.component.navigation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.util.Map;

import vip.qfq.component.util.QfqStringUtil;
import vip.qfq.component.util.QfqWebUtil;
import vip.qfq.component.web.QfqCommonWebFragment;

public class QfqWebModule extends QfqFragmentModule {

    @Override
    protected Fragment createFragment() {
        String url = config.getUrl();
        if (TextUtils.isEmpty(url)) {
            // No URL means no page, so null is returned and nothing else is built.
            return null;
        }
        Fragment fragment = new QfqCommonWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ext_webView_from_url", url);
        Map<String, Object> ext = config.getExt();
        // An isDark already in the ext map wins; otherwise the value of config.isDarkTheme() is
        // added before the map is serialized.
        if (!ext.containsKey("isDark")) {
            ext.put("isDark", config.isDarkTheme());
        }
        String pageConfig = QfqStringUtil.toJson(config.getExt());
        if (!TextUtils.isEmpty(pageConfig)) {
            bundle.putString("ext_webView_pageconfig", pageConfig);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void init(Context context, QfqModuleConfig moduleConfig) {
        super.init(context, moduleConfig);
        // When supportPreloading is -1 it becomes 1, so a web module preloads unless its config
        // set another value.
        if (moduleConfig.getSupportPreloading() == -1) {
            moduleConfig.setSupportPreloading(1);
        }
    }

    @Override
    public void onModuleSelected(Context context, boolean isSelected, boolean isPreload) {
        super.onModuleSelected(context, isSelected, isPreload);
        // The context must be an Activity to start the web page; any other context skips the
        // launch. The ext map goes along as JSON page config.
        if (config.getAction() == ACTION_OPEN_ACTIVITY && context instanceof Activity) {
            String pageConfig = QfqStringUtil.toJson(config.getExt());
            QfqWebUtil.toQfqWeb((Activity) context, 0, config.getUrl(), pageConfig);
        }
    }

}
