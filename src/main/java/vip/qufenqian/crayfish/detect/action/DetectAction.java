package vip.qufenqian.crayfish.detect.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import vip.qufenqian.crayfish.detect.DetectWindow;
import vip.qufenqian.crayfish.util.AdDialogUtil;

/**
 * One kind of DetectWindow popup: its intent action, the pref key of its last popup time, its tips (a format
 * pattern with the app name for install and uninstall), statistics event and ad codes.
 */
public class DetectAction {
    private final String action;
    private final String timeKey;
    private final String tips;
    private final String event;
    private final String feedAdCode;
    private final String fullScreenAdCode;

    public DetectAction(String action, String timeKey, String tips, String event, String feedAdCode, String fullScreenAdCode) {
        this.action = action;
        this.timeKey = timeKey;
        this.tips = tips;
        this.event = event;
        this.feedAdCode = feedAdCode;
        this.fullScreenAdCode = fullScreenAdCode;
    }

    public String getTimeKey() {
        return timeKey;
    }

    /**
     * The popup's intent, for packageName (the app installed or removed, or this app).
     */
    public Intent newIntent(Context context, String packageName) {
        return new Intent(context, DetectWindow.class)
                .setAction(action)
                .putExtra("TIPS", tips)
                .putExtra("PACKAGE", packageName)
                .putExtra("EVENT", event)
                .putExtra("FEED_AD_CODE", feedAdCode)
                .putExtra("FULL_SCREEN_AD_CODE", fullScreenAdCode)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Plays the full-screen ad of adCode, if one is given, over the closing popup.
     */
    public void showFullScreenAd(Activity activity, String adCode) {
        if (!TextUtils.isEmpty(adCode)) {
            AdDialogUtil.showAd(activity, adCode, success -> {
            });
        }
    }
}
