package wifikit.sdk.core.refresh.event;

/**
 * Told when the Wi-Fi list should be read again.
 */
public interface RefreshCallback {
    void onRefresh();
}
