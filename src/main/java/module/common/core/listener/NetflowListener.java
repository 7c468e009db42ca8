package module.common.core.listener;

/**
 * Gets the wall-clock time of each tick (ms) and the bytes moved since the tick before.
 */
public interface NetflowListener {
    void onNetflow(long timestamp, long flow);
}
