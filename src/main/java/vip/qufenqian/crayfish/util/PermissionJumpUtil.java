package vip.qufenqian.crayfish.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Opens the system settings page where the user grants a permission or switches something on.
 */
public class PermissionJumpUtil {

    /**
     * The overlay ("悬浮窗") permission of this app; the screen hears back under request code 20010.
     */
    public static void openOverlaySetting(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            open(activity, new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())), 20010);
        } else {
            jumpToSettings(activity);
        }
    }

    /**
     * MIUI's "后台弹出界面" permission; other systems have none and get the app's details page. The screen
     * hears back under request code 20011.
     */
    public static void openBackgroundPopupSetting(Activity activity) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", activity.getPackageName());
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        }
        open(activity, intent, 20011);
    }

    public static void openWifiSettings(Activity activity) {
        open(activity, new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public static void openLocationSettings(Activity activity) {
        open(activity, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * This app's details page.
     */
    public static void jumpToSettings(Activity activity) {
        open(activity, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
    }

    private static void open(Activity activity, Intent intent) {
        open(activity, intent, -1);
    }

    private static void open(Activity activity, Intent intent, int requestCode) {
        if (activity != null) activity.startActivityForResult(intent, requestCode);
    }
}
