/*
 * Starts the SDK's web activity for a result, passing the page address and a JSON page
 * configuration as intent extras. Each fixed page joins its path to the web base URL and builds a
 * configuration with its title, a white status bar and no pull-to-refresh, then opens with request
 * code 0.
 */
package vip.qfq.component.util;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import config.UrlConfig;
import vip.qfq.sdk.ad.activity.QfqWebViewActivity;

/**
 * Opens the SDK's web screen on a page of the app's web host (config.UrlConfig).
 */
public class QfqWebUtil {

    /**
     * The result comes back to the calling activity's onActivityResult with this requestCode;
     * pageConfig travels as a JSON string.
     */
    public static void toQfqWeb(Activity activity, int requestCode, String url, String pageConfig) {
        Intent intent = new Intent(activity, QfqWebViewActivity.class);
        intent.putExtra("ext_webView_from_url", url);
        intent.putExtra("ext_webView_pageconfig", pageConfig);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void toPrivacy(Activity activity) {
        toPage(activity, "page/privacy", "隐私政策");
    }

    public static void toProtocol(Activity activity) {
        toPage(activity, "page/protocol", "用户服务协议");
    }

    public static void toWithdraw(Activity activity) {
        toPage(activity, "page/withdraw", "提现");
    }

    public static void toMember(Activity activity) {
        toPage(activity, "page/member", "会员中心");
    }

    public static void toWithdrawDetail(Activity activity) {
        toPage(activity, "page/withdraw/detail", "提现明细");
    }

    public static void toFeedbackList(Activity activity) {
        toPage(activity, "page/feedback", "意见反馈");
    }

    private static void toPage(Activity activity, String path, String title) {
        JSONObject pageConfig = new JSONObject();
        try {
            // JSONObject.put declares JSONException, which these fixed, non-null keys and plain
            // values do not raise; the catch only satisfies the checked exception.
            pageConfig.put("title", title).put("statusBarColor", "#FFFFFF").put("hasRefresh", false);
        } catch (Exception ignored) {
        }
        // No separator is added, so the base URL must end in a slash for "page/privacy" to land
        // under it.
        toQfqWeb(activity, 0, UrlConfig.getWebBaseUrl() + path, pageConfig.toString());
    }
}
