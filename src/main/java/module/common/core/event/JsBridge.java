package module.common.core.event;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import org.greenrobot.eventbus.EventBus;

import kit.app.common.event.PendingActionEvent;
import netflow.core.common.util.UsagePermissionUtil;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.util.PermissionJumpUtil;

/**
 * The calls the app's web pages make on window.DRQFQ. Answers that take time come back to the page as JS
 * calls: the usage-access result as getAppUsagePermission(0|1) (MainActivity, request 20014), the usage list
 * as getAppUsageListDataBack(list) and an overlay change as permissionChange("canDrawOverlays", 0|1)
 * (the netflow tab). Page calls arrive off the main thread; screens and events are handed to it.
 */
public class JsBridge {
    private final Activity activity;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public int hasUsagePermission() {
        return UsagePermissionUtil.hasUsagePermission(activity) ? 1 : 0;
    }

    @JavascriptInterface
    public void requestUsagePermission() {
        activity.runOnUiThread(() -> UsagePermissionUtil.requestUsagePermission(activity));
    }

    /**
     * Per-app traffic between two times (ms).
     */
    @JavascriptInterface
    public void queryAppUsage(long startTime, long endTime) {
        activity.runOnUiThread(() -> EventBus.getDefault().post(new AppUsageEvent(startTime, endTime)));
    }

    @JavascriptInterface
    public int canDrawOverlays() {
        return PermissionManager.canDrawOverlays(activity) ? 1 : 0;
    }

    @JavascriptInterface
    public void openOverlaySetting() {
        activity.runOnUiThread(() -> PermissionJumpUtil.openOverlaySetting(activity));
    }

    /**
     * A native action for the page's screen to run (e.g. a calendar reminder), with the page's data.
     */
    @JavascriptInterface
    public void pendingAction(String action, String data) {
        activity.runOnUiThread(() -> EventBus.getDefault().post(new PendingActionEvent(action, data)));
    }
}
