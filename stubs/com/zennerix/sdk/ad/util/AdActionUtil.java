/*
 * Stand-in for the Bxm ad SDK's click actions (com.zennerix.sdk.ad.util.AdActionUtil, not served): opens the deep
 * link, or the landing page in BxmWebActivity when no app handles it.
 */
package com.zennerix.sdk.ad.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zennerix.sdk.ad.activity.BxmWebActivity;

public class AdActionUtil {
    public static void openDeepLink(Context context, String deepLinkUrl, String landingUrl) {
        int flags = context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkUrl)).addFlags(flags));
        } catch (ActivityNotFoundException e) {
            if (!TextUtils.isEmpty(landingUrl)) {
                context.startActivity(new Intent(context, BxmWebActivity.class).putExtra("url", landingUrl).addFlags(flags));
            }
        }
    }
}
