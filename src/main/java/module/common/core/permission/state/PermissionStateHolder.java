/*
 * Keeps the last known location permission, GPS switch, network type and SSID in volatile fields,
 * which init fills from the system and the receivers' setters then update. A setter returns
 * without notifying when nothing changed. Otherwise it calls the matching lists in registration
 * order, one after another, with the values the fields hold at that moment.
 */
package module.common.core.permission.state;

import android.content.Context;
import android.location.LocationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.util.NetworkUtils;

/**
 * Process-wide state of the location permission, GPS and Wi-Fi (network type, 4 = Wi-Fi, and SSID).
 * GPS changes go to GpsChangeListeners and StateCallbacks; permission and Wi-Fi changes to
 * PermissionChangeListeners and ChangeCallbacks. Each gets (location granted, network type, SSID),
 * on the thread that reported the change.
 */
public class PermissionStateHolder {

    public interface GpsChangeListener {
        void onChanged(boolean isGrantedLocation, int wifiState, String ssid);
    }

    public interface PermissionChangeListener {
        void onChanged(boolean isGrantedLocation, int wifiState, String ssid);
    }

    public interface StateCallback {
        void onState(boolean isGrantedLocation, int wifiState, String ssid);
    }

    public interface ChangeCallback {
        void onChange(boolean isGrantedLocation, int wifiState, String ssid);
    }

    private static final PermissionStateHolder sInstance = new PermissionStateHolder();

    public static PermissionStateHolder getInstance() {
        return sInstance;
    }

    /**
     * Copy-on-write lists are iterated over a snapshot, so a listener may remove itself during a
     * notification without a ConcurrentModificationException; a listener added meanwhile first
     * hears the next change.
     */
    private final List<GpsChangeListener> gpsListeners = new CopyOnWriteArrayList<>();
    private final List<PermissionChangeListener> permissionListeners = new CopyOnWriteArrayList<>();
    private final List<StateCallback> stateCallbacks = new CopyOnWriteArrayList<>();
    private final List<ChangeCallback> changeCallbacks = new CopyOnWriteArrayList<>();

    private volatile boolean locationGranted;
    private volatile boolean gpsEnabled;
    /**
     * -1 matches no real network type, so the first setWifiState call after start notifies
     * whatever type it brings.
     */
    private volatile int wifiState = -1;
    /**
     * Starts as "" and is never set to null, so the equals check in setWifiState can't throw.
     */
    private volatile String ssid = "";
    /**
     * Null until init; without it setLocationGranted still notifies but keeps the old SSID.
     */
    private volatile Context context;

    /**
     * Reads the current state without notifying anyone.
     */
    public void init(Context context) {
        // The application context is kept so that no activity is held by this process-wide object.
        this.context = context.getApplicationContext();
        locationGranted = PermissionManager.hasLocationPermission(context);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as GPS off.
        gpsEnabled = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        wifiState = NetworkUtils.getNetworkType(context);
        // Off Wi-Fi the SSID is "", so listeners never get a stale network name.
        ssid = wifiState == 4 ? NetworkUtils.getWifiName(context) : "";
    }

    public void setLocationGranted(boolean granted) {
        // A repeated answer, such as granted twice, changes nothing and notifies no one.
        if (locationGranted == granted) return;
        locationGranted = granted;
        // the system withholds the SSID without location: read it again with the answer
        if (context != null && wifiState == 4) {
            // updateNetState refreshes the static NetworkUtils.netName that the next line reads.
            NetworkUtils.updateNetState(context, (byte) wifiState);
            ssid = NetworkUtils.netName;
        }
        notifyPermissionChange();
    }

    /**
     * Called by the GPS receiver.
     */
    public void setGpsEnabled(boolean enabled) {
        if (gpsEnabled == enabled) return;
        gpsEnabled = enabled;
        // GPS listeners run before state callbacks; each gets the triple, not the GPS flag itself.
        for (GpsChangeListener l : gpsListeners) l.onChanged(locationGranted, wifiState, ssid);
        for (StateCallback c : stateCallbacks) c.onState(locationGranted, wifiState, ssid);
    }

    /**
     * Called by the Wi-Fi receiver with the network type (4 = Wi-Fi) and the SSID.
     */
    public void setWifiState(int state, String wifiName) {
        // Null becomes "", so a receiver reporting null and one reporting "" count as the same
        // state.
        String name = wifiName == null ? "" : wifiName;
        // For example (4, "Home") followed by (4, "Home") notifies nothing, while (4, "Office") or
        // (0, "") notifies.
        if (wifiState == state && ssid.equals(name)) return;
        wifiState = state;
        ssid = name;
        notifyPermissionChange();
    }

    private void notifyPermissionChange() {
        for (PermissionChangeListener l : permissionListeners) l.onChanged(locationGranted, wifiState, ssid);
        for (ChangeCallback c : changeCallbacks) c.onChange(locationGranted, wifiState, ssid);
    }

    public void addListener(GpsChangeListener listener) {
        // Null and duplicate registrations are ignored, so each listener is called at most once
        // per change; removing one that is absent does nothing.
        if (listener != null && !gpsListeners.contains(listener)) gpsListeners.add(listener);
    }

    public void removeListener(GpsChangeListener listener) {
        gpsListeners.remove(listener);
    }

    public void addListener(PermissionChangeListener listener) {
        if (listener != null && !permissionListeners.contains(listener)) permissionListeners.add(listener);
    }

    public void removeListener(PermissionChangeListener listener) {
        permissionListeners.remove(listener);
    }

    public void addCallback(StateCallback callback) {
        if (callback != null && !stateCallbacks.contains(callback)) stateCallbacks.add(callback);
    }

    public void removeCallback(StateCallback callback) {
        stateCallbacks.remove(callback);
    }

    public void addCallback(ChangeCallback callback) {
        if (callback != null && !changeCallbacks.contains(callback)) changeCallbacks.add(callback);
    }

    public void removeCallback(ChangeCallback callback) {
        changeCallbacks.remove(callback);
    }
}
