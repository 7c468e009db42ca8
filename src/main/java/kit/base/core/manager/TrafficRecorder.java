package kit.base.core.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lib.netflow.core.speed.NetworkSpeedListener;
import module.common.core.listener.NetflowListener;

/**
 * Hands each traffic tick of the floating service to the screens that show the speed, on the main thread.
 * A listener may remove itself while it is called.
 */
public class TrafficRecorder {

    private static final TrafficRecorder sInstance = new TrafficRecorder();

    public static TrafficRecorder getInstance() {
        return sInstance;
    }

    private final List<NetworkSpeedListener> speedListeners = new CopyOnWriteArrayList<>();
    private final List<NetflowListener> netflowListeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void addListener(NetworkSpeedListener listener) {
        if (listener != null && !speedListeners.contains(listener)) speedListeners.add(listener);
    }

    public void removeListener(NetworkSpeedListener listener) {
        speedListeners.remove(listener);
    }

    public void addListener(NetflowListener listener) {
        if (listener != null && !netflowListeners.contains(listener)) netflowListeners.add(listener);
    }

    public void removeListener(NetflowListener listener) {
        netflowListeners.remove(listener);
    }

    /**
     * One tick: the device's total traffic bytes now and at the tick before.
     */
    public void record(long currentTotalBytes, long lastTotalBytes) {
        long timestamp = System.currentTimeMillis();
        Runnable dispatch = () -> {
            for (NetworkSpeedListener l : speedListeners) {
                l.onSpeed(currentTotalBytes, lastTotalBytes);
            }
            for (NetflowListener l : netflowListeners) {
                l.onNetflow(timestamp, currentTotalBytes - lastTotalBytes);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch.run();
        } else {
            mainHandler.post(dispatch);
        }
    }
}
