/*
 * Callback contract for network changes, receiving a type code and a name.
 */
package app.net.listener;

public interface NetworkListener {
    void onNetworkChanged(byte netType, String netName);
}
