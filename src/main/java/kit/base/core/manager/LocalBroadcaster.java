package kit.base.core.manager;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.core.module.reward.ChargeHandler;
import app.core.module.reward.MultipleHandler;

/**
 * In-app broadcasts by name, and the dispatch of reward requests to the handlers the Application registers.
 */
public class LocalBroadcaster {

    /**
     * What a screen registers under its name; url is null for a broadcast without one.
     */
    public interface Receiver {
        void onReceive(Context context, String url);
    }

    private static final LocalBroadcaster sInstance = new LocalBroadcaster();

    public static LocalBroadcaster getInstance() {
        return sInstance;
    }

    private final Map<String, Receiver> receivers = new ConcurrentHashMap<>();
    private MultipleHandler multipleHandler;
    private ChargeHandler chargeHandler;

    public void setMultipleHandler(MultipleHandler handler) {
        this.multipleHandler = handler;
    }

    public void setChargeHandler(ChargeHandler handler) {
        this.chargeHandler = handler;
    }

    /**
     * A later registration under the same name replaces the earlier one.
     */
    public void register(String name, Receiver receiver) {
        receivers.put(name, receiver);
    }

    public void unregister(String name) {
        receivers.remove(name);
    }

    public void send(Context context, String name) {
        send(context, name, null);
    }

    /**
     * Reaches only a name that a screen registered; other names are dropped.
     */
    public void send(Context context, String name, String url) {
        Receiver receiver = name == null ? null : receivers.get(name);
        if (receiver != null) {
            receiver.onReceive(context, url);
        }
    }

    /**
     * Claims the multiplied reward (code, multiple) through the registered MultipleHandler.
     */
    public void requestMultipleReward(Activity activity, String from, String url, String code, int multiple) {
        if (multipleHandler != null && activity != null) {
            multipleHandler.queryMultipleReward(activity, from, url, code, multiple);
        }
    }

    /**
     * Shows the charge reward through the registered ChargeHandler.
     */
    public void showChargeDialog(Activity activity, String from, String url) {
        if (chargeHandler != null && activity != null) {
            chargeHandler.showChargeDialog(activity, from, url);
        }
    }
}
