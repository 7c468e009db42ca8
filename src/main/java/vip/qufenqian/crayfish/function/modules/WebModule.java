/*
 * Web navigation module that builds a MyQfqWebViewFragment from the module's config plus an
 * optional url.
 */
package vip.qufenqian.crayfish.function.modules;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import vip.qfq.component.navigation.QfqWebModule;
import vip.qufenqian.crayfish.function.qfq.MyQfqWebViewFragment;

public class WebModule extends QfqWebModule {
    private String url;

    @Override
    public Fragment createFragment() {
        // When config has no url, no fragment is built and null is returned. The url field plays
        // no part in this check; it is only passed along, and it is null under the no-argument
        // constructor.
        if (TextUtils.isEmpty(config.getUrl())) {
            return null;
        }
        return MyQfqWebViewFragment.newInstance(config, url);
    }

    public WebModule() {
    }


    public WebModule(String url) {
        this.url = url;
    }

}
