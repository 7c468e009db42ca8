/*
 * Classifies the active connection into a one-byte type code. It uses the ConnectivityManager
 * transport and, for mobile, the radio subtype. init and updateNetState store that code, plus the
 * Wi-Fi SSID, in two volatile static fields, so reads on other threads see the latest write.
 * getNetworkType and isWifiConnected query the system on every call and leave the stored fields as
 * they are.
 */
package vip.qufenqian.crayfish.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * The current network: its type (-1 none, 1 2G, 2 3G, 3 4G, 4 Wi-Fi, 5 5G, 0 other mobile) and, on Wi-Fi, its SSID.
 * netType and netName hold the last state that NetworkMonitor or init reported.
 */
public class NetworkUtils {

    /**
     * Holds -1 (no network) until init or updateNetState first runs.
     */
    public static volatile byte netType = -1;
    /**
     * Stays "" whenever netType is not 4.
     */
    public static volatile String netName = "";

    public static void init(Context context) {
        updateNetState(context, getNetworkType(context));
    }

    /**
     * The SSID is looked up only for type 4, so a mobile or absent network leaves netName empty.
     * The two fields are written one after the other, so another thread may briefly see the new
     * type with the old name.
     */
    public static void updateNetState(Context context, byte type) {
        netType = type;
        netName = type == 4 ? getWifiName(context) : "";
    }

    public static byte getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is present but not yet connected counts as none.
        if (info == null || !info.isConnected()) return -1;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return 4;
        // Transports other than Wi-Fi and mobile also give -1, like no network.
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) return getMobileNetType(info.getSubtype());
        return -1;
    }

    public static boolean isWifiConnected(Context context) {
        return getNetworkType(context) == 4;
    }

    /**
     * Any subtype not listed, including an unknown one, gives 0 rather than -1, so it still counts
     * as a mobile connection. IWLAN is grouped with LTE as 3.
     */
    public static byte getMobileNetType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 3;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * The SSID without its quotes; "" when not on Wi-Fi or when the system withholds it.
     */
    public static String getWifiName(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        if (info == null || info.getSSID() == null) return "";
        // getSSID wraps a UTF-8 name in double quotes. replace removes every quote, including any
        // inside the name itself.
        String ssid = info.getSSID().replace("\"", "");
        // The system reports this placeholder when it withholds the name, so it is mapped to ""
        // like no Wi-Fi.
        return "<unknown ssid>".equals(ssid) ? "" : ssid;
    }
}
