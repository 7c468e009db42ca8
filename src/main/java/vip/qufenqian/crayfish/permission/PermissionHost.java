package vip.qufenqian.crayfish.permission;

import android.app.Activity;

/**
 * The screen a permission request is made from; its onRequestPermissionsResult gets the answer.
 */
public class PermissionHost {

    final Activity activity;

    private PermissionHost(Activity activity) {
        this.activity = activity;
    }

    public static PermissionHost from(Activity activity) {
        return new PermissionHost(activity);
    }
}
