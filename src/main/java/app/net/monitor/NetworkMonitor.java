/*
 * Tracks connectivity changes through a broadcast receiver and passes them on to registered
 * listeners. register stores the context and subscribes the receiver to CONNECTIVITY_ACTION. Each
 * broadcast maps the active network to a byte code and pushes it into NetworkUtils via
 * updateNetState, and every listener then reads the resulting NetworkUtils.netType and netName.
 * New listeners get the cached values at once, and unregister drops both the receiver and the
 * whole listener list.
 */
package app.net.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.net.listener.NetworkListener;
import vip.qufenqian.crayfish.util.NetworkUtils;

public class NetworkMonitor {

    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static NetworkMonitor sInstance = new NetworkMonitor();

    public static NetworkMonitor getInstance() {
        return sInstance;
    }

    private List<NetworkListener> listeners = new ArrayList<>();
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent/* 数据 */) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm == null) {
                    return;
                }
                // -1 stands for no connected network, and any connected type other than Wi-Fi or
                // mobile also keeps it.
                byte netType = -1;
                NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
                if (activeNetInfo != null && activeNetInfo.isConnected()) {
                    if (ConnectivityManager.TYPE_WIFI == activeNetInfo.getType()) {
                        // WIFI
                        netType = 4;
                    } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // For mobile networks NetworkUtils picks the code from the subtype.
                        netType = NetworkUtils.getMobileNetType(activeNetInfo.getSubtype());
                    }
                }
                notifyListeners(netType);
                Log.d("iws", "===========networkMonitor:" + netType);
            }
        }
    };
    private Context mContext;

    /**
     * Null and already-present listeners are ignored; a new one is called with the cached state
     * before it is added, so it starts in step without waiting for a broadcast.
     */
    public void addListener(NetworkListener l) {
        if (l == null || listeners.contains(l)) return;
        l.onNetworkChanged(NetworkUtils.netType, NetworkUtils.netName);
        listeners.add(l);
    }

    public void removeListener(NetworkListener l) {
        try {
            if (l != null && listeners.contains(l)) {
                listeners.remove(l);
            }
        } catch (Exception e) {
        }
    }

    private void notifyListeners(byte netType) {
        // Until register has set mContext, broadcasts update nothing and reach no listener.
        if (mContext == null) return;
        NetworkUtils.updateNetState(mContext, netType);
        for (NetworkListener listener : listeners) {
            if (listener != null) {
                // Listeners receive NetworkUtils' values after the update, not the raw byte
                // computed in the receiver.
                listener.onNetworkChanged(NetworkUtils.netType, NetworkUtils.netName);
            }
        }
    }

    /**
     * Must run before any change is reported; a second call replaces the stored context.
     */
    public void register(Context context) {
        this.mContext = context;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            context.registerReceiver(broadcastReceiver, intentFilter);
        } catch (Exception e) {
        }
    }

    public void unregister() {
        try {
            if (mContext != null && broadcastReceiver != null) {
                mContext.unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Listeners are cleared as well, so they have to be added again after a later register.
        try {
            listeners.clear();
        } catch (Exception e) {
        }
    }
}
