/*
 * Stand-in for the Bxm ad SDK's public entry (vip.qufenqian.bxm.adsdk.BxmAdSdk, not served): the floating icon ad
 * is a plain placeholder view put into the given container.
 */
package vip.qufenqian.bxm.adsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import vip.qufenqian.bxm.adsdk.listener.FloatAdListener;

public class BxmAdSdk {
    private static final String TAG = "BxmAdSdk";
    private static final BxmAdManager AD_MANAGER = new BxmAdManager();

    public static void initView(Context context, String appKey) {
        Log.d(TAG, "initView:" + appKey);
    }

    public static BxmAdManager getBxmAdManager() {
        return AD_MANAGER;
    }

    public static class BxmAdManager {
        public void showBDAdvanceFloatIconAd(Activity activity, ViewGroup container, String positionId, FloatAdListener listener) {
            TextView icon = new TextView(activity);
            icon.setText("广告");
            icon.setTextColor(Color.WHITE);
            icon.setBackgroundColor(Color.parseColor("#FFFF5722"));
            container.removeAllViews();
            container.addView(icon);
            // In this stub onShow is always called at once and onError never is; positionId is not
            // used to fetch any ad.
            listener.onShow();
        }

        public void onResume(String positionId) {
        }

        public void onDestory(String positionId) {
        }
    }
}
