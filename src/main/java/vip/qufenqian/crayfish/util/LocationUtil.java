package vip.qufenqian.crayfish.util;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

/**
 * Whether the device's location is switched on (Wi-Fi scan results need it from Android 6 on).
 */
public class LocationUtil {

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return lm.isLocationEnabled();
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
