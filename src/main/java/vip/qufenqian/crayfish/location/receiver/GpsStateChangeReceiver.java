/*
 * Keeps PermissionStateHolder's GPS flag in step with the system location switch.
 */
package vip.qufenqian.crayfish.location.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import module.common.core.permission.state.PermissionStateHolder;
import vip.qufenqian.crayfish.util.LocationUtil;

/**
 * Location switched on or off (PROVIDERS_CHANGED, MODE_CHANGED): hands it to PermissionStateHolder.
 */
public class GpsStateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reads the current state instead of the intent's extras, so each broadcast, whichever of
        // the two actions, sets the same value.
        PermissionStateHolder.getInstance().setGpsEnabled(LocationUtil.isLocationEnabled(context));
    }
}
