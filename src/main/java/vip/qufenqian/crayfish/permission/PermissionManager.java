/*
 * Wraps runtime-permission checks and requests. Checks return false for a null context. request
 * records in PrefUtils, per permission, that it was asked; canRequest later combines that mark
 * with the system's rationale flag to tell a first request from a permanent refusal. Overlay and
 * MIUI background-popup checks pass on systems without those permissions.
 */
package vip.qufenqian.crayfish.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import vip.qufenqian.crayfish.util.PrefUtils;

/**
 * Permission checks and requests. Requests answer in onRequestPermissionsResult with REQUEST_CODE (123).
 */
public class PermissionManager {

    public static final int REQUEST_CODE = 123;

    /**
     * Named permissions, each mapped to its Manifest string by stringValue.
     */
    public enum TPermission {
        LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
        STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        private final String value;

        TPermission(String value) {
            this.value = value;
        }

        public String stringValue() {
            return value;
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasLocationPermission(Context context) {
        // Either fine or coarse counts as location access.
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) || hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean hasStoragePermission(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasPhonePermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean canDrawOverlays(Context context) {
        // Below Android 6 the overlay permission is granted at install, so it counts as held.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * MIUI's "后台弹出界面" permission (app op 10021); other systems have no such permission.
     */
    public static boolean hasBackgroundPopupPermission(Context context) {
        if (!"xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) return true;
        try {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // checkOpNoThrow with an int op is hidden API, so it is called by reflection.
            Object mode = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class)
                    .invoke(ops, 10021, Process.myUid(), context.getPackageName());
            // Boxing lets a null or non-integer result compare as not allowed.
            return Integer.valueOf(AppOpsManager.MODE_ALLOWED).equals(mode);
        } catch (Exception e) {
            // If reflection fails the check cannot be made, so the permission is assumed held.
            return true;
        }
    }

    /**
     * False once the user refused with "don't ask again": the system would not show the request.
     */
    public static boolean canRequest(Activity activity, String permission) {
        // Example: never asked gives 0, so true; after a plain refusal the rationale flag is true,
        // so true; after "don't ask again", or once granted, the mark is 1 and the flag false, so
        // false.
        return PrefUtils.getInt(activity, "permission_asked_" + permission) == 0
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void request(PermissionHost host, String[] permissions) {
        for (String permission : permissions) {
            // Marked before the dialog, so canRequest treats the permission as asked even if no
            // answer arrives.
            PrefUtils.putInt(host.activity, "permission_asked_" + permission, 1);
        }
        ActivityCompat.requestPermissions(host.activity, permissions, REQUEST_CODE);
    }

    /**
     * The location permissions that a Wi-Fi scan needs.
     */
    public static void requestPermission(Activity activity) {
        request(PermissionHost.from(activity), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
    }
}
