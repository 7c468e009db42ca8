package vip.qufenqian.crayfish.detect;

import android.content.Context;

import vip.qufenqian.crayfish.detect.action.ActionRegistry;

/**
 * Brings up DetectWindow for a detected event: an app installed or removed, a Wi-Fi or cellular connection.
 */
public class DetectNotifier {

    public static void notifyWifiConnected(Context context, String packageName) {
        notify(context, "ACTION_CONNECTED_WIFI", packageName);
    }

    public static void notifyCellularConnected(Context context, String packageName) {
        notify(context, "ACTION_CONNECTED_CELLULAR", packageName);
    }

    public static void notify(Context context, String action, String packageName) {
        DetectWindow.dispatchEventDelayed(context, ActionRegistry.get(action).newIntent(context, packageName));
    }
}
