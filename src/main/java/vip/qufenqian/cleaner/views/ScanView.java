package vip.qufenqian.cleaner.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

/**
 * The turning scan ring of the memory scan. It turns from when it is shown until finishScan, then reports
 * 3 (scan done), 0.5 s later 4 (speed-up starts) and 3 s after that 5 (speed-up done).
 */
public class ScanView extends CleanView {

    public interface OnScanCallback {
        void onScanStatus(int status);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnScanCallback callback;
    private boolean finished;

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScanCallback(OnScanCallback callback) {
        this.callback = callback;
    }

    /**
     * Only the first call reports.
     */
    public void finishScan() {
        if (finished) {
            return;
        }
        finished = true;
        stopAnim();
        report(3);
        handler.postDelayed(() -> report(4), 500);
        handler.postDelayed(() -> report(5), 3500);
    }

    private void report(int status) {
        if (callback != null) {
            callback.onScanStatus(status);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!finished) {
            startAnim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
