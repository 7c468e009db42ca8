package vip.qufenqian.crayfish.entities.netflow;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One row of the Wi-Fi list: a scanned access point, whether it is the connected one, the password
 * typed for it and its security type ("WIFICIPHER_NOPASS", "WIFICIPHER_WEP" or "WIFICIPHER_WPA")
 * read from the scan result's capabilities.
 */
public class WifiInfoModel implements MultiItemEntity {
    public String SSID;
    public String BSSID;
    public boolean isConnected;
    public String pwd;
    public String type;

    public WifiInfoModel(String SSID, String BSSID, boolean isConnected, String capabilities) {
        this.SSID = SSID;
        this.BSSID = BSSID;
        this.isConnected = isConnected;
        String caps = capabilities == null ? "" : capabilities;
        if (caps.contains("WPA") || caps.contains("PSK")) {
            type = "WIFICIPHER_WPA";
        } else if (caps.contains("WEP")) {
            type = "WIFICIPHER_WEP";
        } else {
            type = "WIFICIPHER_NOPASS";
        }
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
