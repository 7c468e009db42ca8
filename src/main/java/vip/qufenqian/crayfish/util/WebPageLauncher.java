/*
 * Builds one Intent for a web screen from a MyWebConfig. It picks the target activity by the
 * usedSelfActivity flag and packs title, status-bar colour and refresh flag into a JSON string
 * extra. It also adds the url and bottom tab name as extras, then starts the activity. config and
 * context must be non-null.
 */
package vip.qufenqian.crayfish.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import vip.qfq.sdk.ad.activity.QfqWebViewActivity;
import vip.qufenqian.crayfish.entities.common.MyWebConfig;

/**
 * Opens a web page: in the app's own web screen (MyQFQWebViewActivity, with its JS bridge) when the
 * config says so, else in the SDK's.
 */
public class WebPageLauncher {
    /**
     * The activity is named by a string, not a class literal. A rename there shows up only at
     * runtime, as an ActivityNotFoundException from startActivity.
     */
    private static final String SELF_ACTIVITY = "vip.qufenqian.crayfish.function.browser.MyQFQWebViewActivity";

    public static void open(Context context, MyWebConfig config) {
        Intent intent = new Intent();
        if (config.usedSelfActivity) {
            intent.setClassName(context, SELF_ACTIVITY);
        } else {
            intent.setClass(context, QfqWebViewActivity.class);
        }
        JSONObject pageConfig = new JSONObject();
        // If a put throws, the later keys are skipped, but the page still opens with the keys
        // already added.
        try {
            pageConfig.put("title", config.title);
            pageConfig.put("statusBarColor", config.statusBarColor);
            pageConfig.put("hasRefresh", config.hasRefresh);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra(QfqWebViewActivity.EXTRA_URL, config.url);
        intent.putExtra(QfqWebViewActivity.EXTRA_PAGE_CONFIG, pageConfig.toString());
        intent.putExtra("bottomTabName", config.bottomTabName);
        // Starting an activity from a context that is not an Activity, such as the application or
        // a service, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
