package vip.qufenqian.cleaner.manager.callback;

/**
 * Junk clean events. They arrive on the clean's worker thread: each deleted path's running total, then the
 * freed size, then the signal to count it down.
 */
public interface CleanCallback {
    void onCleanProgress(long checkSize);

    void onSizeReported(long size);

    void startCountdown();
}
