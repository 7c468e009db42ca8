/*
 * A deprecated full-screen splash that shows the "splash2" ad in splash_container. It closes with
 * a fade either when the ad closes or after a 5-second timeout. Both paths go through
 * finishWithFade, which cancels the pending timeout. The back and home keys are consumed while it
 * is showing.
 */
package vip.qufenqian.crayfish.function.splash;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import module.common.core.helper.AdDisplayHelper;
import kit.base.core.manager.LocalBroadcaster;
import module.common.core.listener.AdListener;

import vip.qfq.common.R;
import vip.qufenqian.crayfish.function.base_abstract.BaseFullScreenActivity;

@Deprecated
public class SplashActivity extends BaseFullScreenActivity {

    /**
     * Removes the pending timeout so it cannot fire after an ad close. finish is then posted to
     * the handler's looper, with the fade transition applied straight after.
     */
    private synchronized void finishWithFade(){
        handler.removeCallbacks(finishRunnable);
        handler.post(() -> {
            finish();
            overridePendingTransition(R.anim.default_activity_fade_in,R.anim.default_activity_fade_out);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_activity_splash);
        // A Handler created with no arguments binds to the current thread's looper, here the main
        // thread, so both the timeout and the finish run on the UI thread.
        handler = new Handler();
        finishRunnable = () -> finishWithFade();
        handler.postDelayed(finishRunnable, 5000);
        findViewById(R.id.statusTv).setVisibility(View.GONE);
        LocalBroadcaster.getInstance().send(getApplicationContext(), "welcomeCountOnPause");
        AdDisplayHelper.showAd(this, "splash2", findViewById(R.id.splash_container), new AdListener() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClose() {
                finishWithFade();
            }
        });
    }

    private Handler handler;
    private Runnable finishRunnable;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timeout so finishWithFade is not triggered after the activity is destroyed.
        // The null checks cover the case where onCreate did not reach the point of setting these
        // fields.
        if (handler != null && finishRunnable != null) {
            handler.removeCallbacks(finishRunnable);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽返回键
        switch (keyCode) {
            // Returning true consumes the back press, so the splash cannot be dismissed before the
            // ad closes or the timeout fires.
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_HOME:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

}
