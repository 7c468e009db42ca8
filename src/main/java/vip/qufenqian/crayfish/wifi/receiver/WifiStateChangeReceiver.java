package vip.qufenqian.crayfish.wifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import module.common.core.permission.state.PermissionStateHolder;
import vip.qufenqian.crayfish.util.NetworkUtils;
import wifikit.sdk.core.refresh.event.RefreshManager;

/**
 * Wi-Fi switched (WIFI_STATE_CHANGED) or new scan results (SCAN_RESULTS_AVAILABLE): hands the current
 * network to PermissionStateHolder and asks the Wi-Fi list to refresh. When Wi-Fi comes on, a scan is
 * started so that the list fills.
 */
public class WifiStateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            if (state == WifiManager.WIFI_STATE_ENABLED) {
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wm != null) wm.startScan();
            }
            byte type = NetworkUtils.getNetworkType(context);
            PermissionStateHolder.getInstance().setWifiState(type, type == 4 ? NetworkUtils.getWifiName(context) : "");
        }
        RefreshManager.getInstance().notifyRefresh();
    }
}
