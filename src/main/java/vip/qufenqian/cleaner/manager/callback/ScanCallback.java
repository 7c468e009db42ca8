package vip.qufenqian.cleaner.manager.callback;

/**
 * Junk scan events. They arrive on the scan's worker thread.
 */
public interface ScanCallback {
    void onProgress(int percent, String currentDir, long checkSize);

    void onAppFound(String packageName, long cacheSize, boolean checked);

    void onScanComplete(long checkSize);
}
