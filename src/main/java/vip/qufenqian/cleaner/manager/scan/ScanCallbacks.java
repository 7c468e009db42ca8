package vip.qufenqian.cleaner.manager.scan;

/**
 * Listener types of the memory scan.
 */
public final class ScanCallbacks {

    public interface Callback {
        /**
         * @param freedBytes memory in use before the background processes were killed, less after
         */
        void onScanFinished(long freedBytes);
    }
}
