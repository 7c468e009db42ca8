/*
 * Calls the permission helpers straight on a bare activity, with Robolectric shadows standing in
 * for the system services. It covers the usage access check in both modes and its request, the
 * location request's code and order, and which listeners the permission state holder notifies when
 * its values change.
 */
package vip.qufenqian.crayfish.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Process;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import module.common.core.permission.state.PermissionStateHolder;
import netflow.core.common.util.UsagePermissionUtil;

@RunWith(RobolectricTestRunner.class)
public class PermissionJobsTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own created and resumed
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void usageAccessIsCheckedBothWaysAndRequestedWithMainActivitysCode() {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_IGNORED must read as no access, and MODE_ALLOWED, set next, as access.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(UsagePermissionUtil.hasUsagePermission(activity));
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(UsagePermissionUtil.hasUsagePermission(activity));

        UsagePermissionUtil.requestUsagePermission(activity);
        // the guide over the settings, started last, comes first
        assertEquals(0, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("hasPkgName", -1));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, started.intent.getAction());
        // The settings screen is started for a result under this request code.
        assertEquals(20014, started.requestCode);
    }

    @Test
    public void locationRequestAnswersUnderCode123WithTheLocationEntryFirst() {
        PermissionManager.request(PermissionHost.from(activity),
                new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Asking for both location permissions uses request code 123, and the entry for LOCATION
        // comes first in the list sent to the system.
        assertEquals(123, asked.requestCode);
        assertEquals(PermissionManager.TPermission.LOCATION.stringValue(), asked.requestedPermissions[0]);
    }

    @Test
    public void stateChangesReachTheirOwnListenersOnlyWhenTheyChange() {
        // GPS starts off, so setGpsEnabled(true) below is a real change.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        PermissionStateHolder holder = PermissionStateHolder.getInstance();
        holder.init(activity);
        List<String> got = new ArrayList<>();
        PermissionStateHolder.GpsChangeListener gps = (granted, state, ssid) -> got.add("gps " + granted + " " + state + " " + ssid);
        PermissionStateHolder.ChangeCallback change = (granted, state, ssid) -> got.add("change " + granted + " " + state + " " + ssid);
        holder.addListener(gps);
        holder.addCallback(change);
        try {
            // Traced: granted is already false, so nothing is logged; the first wifi call is new
            // and reaches only the change callback; the identical second call reaches nothing;
            // enabling GPS reaches only the GPS listener, carrying the current values.
            holder.setLocationGranted(false);
            holder.setWifiState(4, "Home");
            holder.setWifiState(4, "Home");
            holder.setGpsEnabled(true);
            assertEquals(Arrays.asList("change false 4 Home", "gps false 4 Home"), got);
        } finally {
            // The holder is a process-wide instance, so listeners left on it would be called
            // during later tests.
            holder.removeListener(gps);
            holder.removeCallback(change);
        }
    }
}
