/*
 * Stand-in for the company's ad/user SDK splash ad loader (vip.qfq.sdk.ad.QfqSplashAdLoader, not served): puts a
 * plain placeholder view into the container, reports the show, then the skip after a few seconds or on a tap;
 * without an active network it reports an error.
 */
package vip.qfq.sdk.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import vip.qfq.sdk.ad.model.QfqAdSlot;

public class QfqSplashAdLoader {
    private static final long SHOW_MILLIS = 3000;

    public interface SplashAdListener {
        void onAdClicked();

        void onAdShow();

        void onError(int code, String message, String backupChannel);

        void onSkip();

        void onTimeout();
    }

    private final QfqAdSlot adSlot;
    private final Activity activity;
    private boolean closed;

    QfqSplashAdLoader(QfqAdSlot adSlot, Activity activity) {
        this.adSlot = adSlot;
        this.activity = activity;
    }

    public void loadSplashAd(ViewGroup container, final SplashAdListener listener) {
        if (!QfqAdSdk.isOnline()) {
            listener.onError(-1, "网络不可用", null);
            return;
        }
        TextView placeholder = new TextView(activity);
        Log.d("QfqSplashAdLoader", "loadSplashAd:" + adSlot.getAdCode());
        placeholder.setText("开屏广告\n点击跳过");
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.parseColor("#FF3F51B5"));
        placeholder.setGravity(Gravity.CENTER);
        container.removeAllViews();
        container.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdShow();
        Runnable skip = () -> {
            if (!closed) {
                closed = true;
                listener.onSkip();
            }
        };
        placeholder.setOnClickListener(v -> skip.run());
        new Handler(Looper.getMainLooper()).postDelayed(skip, SHOW_MILLIS);
    }
}
