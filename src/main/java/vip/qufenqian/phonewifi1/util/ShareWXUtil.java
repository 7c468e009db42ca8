/*
 * Supplies the app's WeChat app id to the base sharing helper through one lazily created instance,
 * and adds a text-only share call that passes nulls for title, link and image.
 */
package vip.qufenqian.phonewifi1.util;

import android.content.Context;

import vip.qufenqian.crayfish.application.BaseMyApplication;
import vip.qufenqian.crayfish.util.BaseShareWXUtil;

public class ShareWXUtil extends BaseShareWXUtil {
    private static ShareWXUtil mSingleton;

    private ShareWXUtil() {

    }

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static ShareWXUtil newInstance() {
        if (mSingleton == null) {
            if (mSingleton == null) {
                mSingleton = new ShareWXUtil();
            }
        }
        return mSingleton;
    }


    @Override
    public String getWxAppId() {
        // The static field is read on each call.
        return BaseMyApplication.wxAppId;
    }

    public void shareWeixin(Context context, int wxSceneType, String content) {
        super.shareWeixin(context, wxSceneType, null, content, null, null);
    }

    @Override
    public void shareWeixin(Context context, int wxSceneType, String title, String content, String linkUrl, String imgUrl) {
        super.shareWeixin(context, wxSceneType, title, content, linkUrl, imgUrl);
    }
}
