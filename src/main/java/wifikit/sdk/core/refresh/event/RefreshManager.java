package wifikit.sdk.core.refresh.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide list of RefreshCallbacks; WifiStateChangeReceiver calls notifyRefresh when Wi-Fi is
 * switched or new scan results are in.
 */
public class RefreshManager {

    private static final RefreshManager sInstance = new RefreshManager();

    public static RefreshManager getInstance() {
        return sInstance;
    }

    private final List<RefreshCallback> callbacks = new CopyOnWriteArrayList<>();

    public void addListener(RefreshCallback callback) {
        if (callback != null && !callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeListener(RefreshCallback callback) {
        callbacks.remove(callback);
    }

    public void notifyRefresh() {
        for (RefreshCallback c : callbacks) c.onRefresh();
    }
}
