/*
 * Runs the memory scan and the boost sequence, driven by status codes that the ScanView reports.
 * onCreate refuses to run while another cleaner screen has its flag set. initViews starts the scan
 * and a count-up of used memory, and when that ends it calls finishScan on the view. Status 3
 * changes the status label, status 4 starts the smog and a count-down to zero, and status 5 flies
 * the rocket out. When that animation ends, SuccessActivity opens either at once or after a
 * waiting panel and a full-screen ad. onDestroy detaches listeners before cancelling, so no step
 * runs after the screen is gone.
 */
package vip.qufenqian.cleaner.boost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.Random;

import app.tools.AppUtils;

import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qufenqian.cleaner.SuccessActivity;
import vip.qufenqian.cleaner.manager.CleanManager;
import vip.qufenqian.cleaner.manager.scan.ScanCallbacks;
import vip.qufenqian.cleaner.junk.JunkActivity;
import vip.qufenqian.cleaner.views.ScanView;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.util.AdDialogUtil;
import vip.qufenqian.crayfish.util.PrefUtils;
import vip.qufenqian.netflowlibrary.R;

public class ScanRamActivity extends BaseActivity {
    /**
     * Shared with BoostActivity, which also sets and clears it, and checked in onCreate to block a
     * second run.
     */
    public static int runningFlag;
    /**
     * True when this screen set runningFlag, so that its onDestroy resets it.
     */
    private boolean ownsRunningFlag;
    private ScanView scanView;
    private ImageView smogImage;
    private ImageView rocketImage;
    private View scanContent;
    private TextView statusText;
    private TextView valueText;
    private TextView unitText;

    private Animation translateOutAnim;
    private Animation scaleZoomOutAnim;
    private AnimationDrawable smogDrawable;
    private ValueAnimator speedAnimator;
    private Random random = new Random();
    /**
     * Main-looper handler that holds the delayed ad call, so onDestroy can remove it.
     */
    private Handler handler;
    /**
     * Used memory read once in initViews and shown later on the waiting panel.
     */
    private long usedMemory;

    private void startSpeedUp() {
        statusText.setText("正在加速");
        smogImage.setVisibility(View.VISIBLE);
        rocketImage.setVisibility(View.VISIBLE);
        if (smogDrawable != null) {
            smogDrawable.start();
        }
        // cancel() also fires onAnimationEnd on the listener added in initViews, so
        // finishScan runs here if the count-up is still going. Only the update listeners are
        // removed.
        if (speedAnimator != null) {
            speedAnimator.cancel();
            speedAnimator.removeAllUpdateListeners();
        }
        // The count-down runs from 1 to 0 over 3000 ms and scales the used memory read on every
        // frame. With 2 GiB used, the label shows 1 GiB halfway through the value range. This
        // animator has no end listener, so its end starts nothing.
        speedAnimator = ValueAnimator.ofFloat(1f, 0f);
        speedAnimator.setDuration(3000);
        speedAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        speedAnimator.addUpdateListener(animation -> {
            float percent = (float) animation.getAnimatedValue();
            long value = (long) (percent * CleanManager.getInstance().getUsedMemory());
            String[] size = AppUtils.formatBytes(value).split(" ");
            if (size.length == 2) {
                valueText.setText(size[0]);
                unitText.setText(size[1]);
            }
        });
        speedAnimator.start();
    }

    /**
     * 动画结束后执行退出动画
     */
    private void playExitAnimation() {
        smogImage.setVisibility(View.GONE);
        // The exit animation and its listener are created once and reused if this runs again.
        if (translateOutAnim == null) {
            translateOutAnim = AnimationUtils.loadAnimation(this, R.anim.cleaner_translate_out);
            translateOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        // When the SDK reports the app is not open, the waiting panel, ripples and
                        // ad are skipped and SuccessActivity opens straight away.
                        if (!QfqSdkInnerApi.getApiManager().isAppOpen()) {
                            SuccessActivity.start(ScanRamActivity.this, "手机加速", "加速完成", "#02BEFF", "#018AFF", "cleaner_ram_feed");
                            return;
                        }
                        // A ViewStub can be inflated only once, because inflating replaces it in
                        // the layout. A later run would fail here, and the catch below logs the
                        // exception instead of letting it escape.
                        View waiting = ((ViewStub) findViewById(R.id.waitingPnl)).inflate();
                        ((TextView) waiting.findViewById(R.id.titleTv)).setText(AppUtils.formatBytes(usedMemory));
                        ((TextView) waiting.findViewById(R.id.contentTv)).setText("共释放资源");
                        ((TextView) waiting.findViewById(R.id.descTv)).setText("将为您播放网络测试视频");
                        findViewById(R.id.ripple1).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.cleaner_ripple_anim));
                        Animation rippleAnimation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.cleaner_ripple_anim);
                        // The second ring starts 500 ms after the first and is shown only if the
                        // activity is still alive when it starts.
                        rippleAnimation2.setStartOffset(500);
                        rippleAnimation2.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                if (!isFinishing() && !isDestroyed()) {
                                    findViewById(R.id.ripple2).setVisibility(View.VISIBLE);
                                }

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        findViewById(R.id.ripple2).startAnimation(rippleAnimation2);
                        // After 1500 ms a full-screen ad is shown, and its callback opens
                        // SuccessActivity. onDestroy removes this pending call if the screen
                        // closes first.
                        handler.postDelayed(() -> {
                            AdDialogUtil.showAd(ScanRamActivity.this, "cleaner_ram_full", extras -> {
                                SuccessActivity.start(ScanRamActivity.this, "手机加速", "加速完成", "#02BEFF", "#018AFF", "cleaner_ram_feed");
                            });
                        }, 1500);
                    } catch (Exception e) {
                        Log.e("iws", e.toString());
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        rocketImage.startAnimation(translateOutAnim);
        if (scaleZoomOutAnim == null) {
            scaleZoomOutAnim = AnimationUtils.loadAnimation(this, R.anim.cleaner_scale_zoom_out);
        }
        scanContent.startAnimation(scaleZoomOutAnim);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // If any of the three flags is non-zero, the screen finishes without setting its own flag.
        // super.onCreate is still called because the platform requires it from every onCreate, and
        // ownsRunningFlag stays false so onDestroy leaves the other screen's flag alone.
        if (runningFlag != 0 || JunkActivity.cleanState != 0 || SuccessActivity.runningFlag != 0) {
            finish();
            super.onCreate(savedInstanceState);
            return;
        }
        runningFlag = 1;
        ownsRunningFlag = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleaner_activity_scan_ram);
        handler = new Handler(Looper.getMainLooper());
        // Initialized before initViews, which calls scan and the memory queries.
        CleanManager.getInstance().init(getApplicationContext());
        // Binds the views and starts the scan. It must follow setContentView.
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The flag is cleared only by the instance that set it in onCreate.
        if (ownsRunningFlag) runningFlag = 0;
        if (smogDrawable != null && smogDrawable.isRunning()) {
            smogDrawable.stop();
        }
        // The listeners go first: cancel() reports the end, which would go on to the next step.
        if (speedAnimator != null) {
            speedAnimator.removeAllListeners();
            speedAnimator.cancel();
        }
        if (translateOutAnim != null) {
            // View animations report their end on cancel, so the listener is removed first.
            // Otherwise cancelling would open SuccessActivity from a destroyed screen.
            translateOutAnim.setAnimationListener(null);
            translateOutAnim.cancel();
        }
        if (scaleZoomOutAnim != null) {
            scaleZoomOutAnim.cancel();
        }
        if (handler != null) {
            // Passing null removes every pending callback, including the delayed ad.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so pressing it does nothing on this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void initViews() {
        scanView = findViewById(R.id.scan_view);
        smogImage = findViewById(R.id.anim_smog);
        rocketImage = findViewById(R.id.iv_rocket);
        scanContent = findViewById(R.id.scan_content);
        statusText = findViewById(R.id.tv_status);
        valueText = findViewById(R.id.tv_value);
        unitText = findViewById(R.id.tv_value_unit);
        // The cast requires the smog image's drawable to be an AnimationDrawable.
        smogDrawable = (AnimationDrawable) smogImage.getDrawable();
        statusText.setText("正在扫描");
        scanView.setOnScanCallback(status -> {
            if (status == 3) {
                statusText.setText("扫描完毕");
            }
            if (status == 4) {
                startSpeedUp();
            }
            if (status == 5) {
                playExitAnimation();
            }
        });
        // No scan callback is passed. Progress reaches this screen only through the ScanView
        // status callback above.
        CleanManager.getInstance().scan(this, (ScanCallbacks.Callback) null);
        ActivityManager.MemoryInfo info = CleanManager.getInstance().getMemoryInfo(this);
        usedMemory = CleanManager.getInstance().getUsedMemory();
        // The animator runs from 0 up to the used fraction, and the update listener multiplies it
        // back by total memory, so the label ends at the used amount. For example, 3 GiB used of 8
        // GiB gives an end value of 0.375, and 0.375 times 8 GiB is 3 GiB.
        speedAnimator = ValueAnimator.ofFloat(0f, (usedMemory * 1.f) / info.totalMem);
        speedAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        // nextInt(2000) returns 0 to 1999, so the count-up lasts 5000 to 6999 ms.
        speedAnimator.setDuration(random.nextInt(2000) + 5000);
        speedAnimator.addUpdateListener(animation -> {
            float percent = (float) animation.getAnimatedValue();
            long value = (long) (percent * info.totalMem);
            String[] size = AppUtils.formatBytes(value).split(" ");
            if (size.length == 2) {
                valueText.setText(size[0]);
                unitText.setText(size[1]);
            }
        });
        // This end callback also fires when startSpeedUp cancels the animator early. onDestroy
        // removes it before cancelling.
        speedAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                scanView.finishScan();
            }
        });
        speedAnimator.start();
        // Stores the current time in preferences under LAST_SPEED_UP each time a scan starts.
        PrefUtils.putLong(this, "LAST_SPEED_UP", System.currentTimeMillis());
    }

    @Override
    protected boolean shouldShowBackButton() {
        return false;
    }

}
