package lib.netflow.core.speed;

/**
 * Gets each tick's total traffic bytes and the total of the tick before (0 on the first tick).
 */
public interface NetworkSpeedListener {
    void onSpeed(long total, long lastTotal);
}
