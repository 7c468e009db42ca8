/*
 * Runs the junk-cleaning screen. On create it starts a spinner and a broom animation, picks the
 * cache paths whose packages came in the "selected" extra, and hands them to CleanManager with
 * itself as callback. Reported sizes are shown as a value and a unit. startCountdown then animates
 * the shown size down to zero, and when that ends, CleanFinishListener clears the cleaning flag
 * and calls finishCleaning. finishCleaning either opens the success screen at once or first shows
 * a result panel, ripples and an ad. The screen holds JunkActivity.cleanState while alive and
 * ignores the back key.
 */
package vip.qufenqian.cleaner.junk;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.tools.AppUtils;

import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qufenqian.cleaner.SuccessActivity;
import vip.qufenqian.cleaner.manager.CleanManager;
import vip.qufenqian.cleaner.manager.callback.CleanCallback;
import vip.qufenqian.cleaner.database.CachePath;
import vip.qufenqian.cleaner.util.StorageUtils;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.util.AdDialogUtil;
import vip.qufenqian.crayfish.util.PrefUtils;
import vip.qufenqian.netflowlibrary.R;

public class CleanRomActivity extends BaseActivity implements CleanCallback {
    private ImageView broomIv;
    private ImageView spinIv;
    private TextView statusTv;
    private TextView valueTv;
    private TextView valueUnitTv;

    private Handler handler = new Handler();
    /**
     * Starts true and is set true again by every size report. Only CleanFinishListener sets it
     * false, and finishCleaning does nothing until it is false.
     */
    boolean cleaning = true;

    private Random random = new Random();


    /**
     * 显示垃圾大小
     *
     * @param value 数值
     */
    private void showSize(long value) {
        // The text is split at spaces. For example, "12.3 MB" would put "12.3" in the value view
        // and "MB" in the unit view. A text with no space leaves both views unchanged.
        String size = StorageUtils.formatSize(value);
        String[] parts = size.split(" ");
        if (parts.length > 1) {
            valueTv.setText(parts[0]);
            valueUnitTv.setText(parts[1]);
        }
    }

    private long junkSize;
    /**
     * Called from onDestroy. Each member is null-checked, because the animations may never have
     * been created.
     */
    private void cancelAnimations() {
        if (spinAnimation != null) spinAnimation.cancel();
        if (wobbleAnimation != null) wobbleAnimation.cancel();
        if (spinIv != null) spinIv.clearAnimation();
        if (broomIv != null) broomIv.clearAnimation();
        // Its end listener is dropped first: cancel() reports the end, which would open the result.
        if (countAnimator != null) countAnimator.removeAllListeners();
        if (countAnimator != null) countAnimator.cancel();
    }


    /**
     * 清理结束
     */
    final void finishCleaning() {
        if (cleaning) return;

        try {
            // When the ad SDK reports the app is not open, the success screen opens at once and no
            // result panel or ad is shown.
            if (!QfqSdkInnerApi.getApiManager().isAppOpen()) {
                SuccessActivity.start(this, "垃圾清理", "清理完成", "#FFB600", "#F77E00", "cleaner_rom_feed");
                return;
            }
            findViewById(R.id.contentPnl).setVisibility(View.GONE);
            // The content panel is hidden and the result panel is inflated from its stub in its
            // place.
            View waitingView = ((ViewStub) findViewById(R.id.waitingPnl)).inflate();
            TextView titleTv = waitingView.findViewById(R.id.titleTv);
            // Shows the last size reported through onSizeReported, not the value the countdown
            // reached.
            titleTv.setText(AppUtils.formatBytes(junkSize));

            TextView contentTv = waitingView.findViewById(R.id.contentTv);
            contentTv.setText("共清理垃圾");

            TextView descTv = waitingView.findViewById(R.id.descTv);
            descTv.setText("将为您播放系统测试视频");


            findViewById(R.id.ripple1).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.cleaner_ripple_anim));
            // The second ripple reuses the same animation with a 500 ms start offset. Its listener
            // makes ripple2 visible only when the ripple really starts, and only if the activity
            // is still alive.
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.cleaner_ripple_anim);
            animation.setStartOffset(500);
            animation.setAnimationListener(new Animation.AnimationListener() {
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
            findViewById(R.id.ripple2).startAnimation(animation);

            // After 1.5 s a full-screen ad is shown, and its result callback opens the success
            // screen whatever the result.
            handler.postDelayed(()->{
                AdDialogUtil.showAd(CleanRomActivity.this, "cleaner_rom_full", result -> {
                    SuccessActivity.start(CleanRomActivity.this, "垃圾清理", "清理完成", "#FFB600", "#F77E00", "cleaner_rom_feed");
                });
            },1500);
        } catch (Exception e) {
            // Any failure on this path is logged and swallowed, and the screen stays as it is.
            Log.e("iws", e.toString());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks a clean in progress, so JunkActivity.onCreate refuses to open while this screen
        // lives. onDestroy sets it back to 0.
        JunkActivity.cleanState = 1;
        setContentView(R.layout.cleaner_activity_clean_rom);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending 3-second finish and the ad's delay so they cannot touch views after destroy.
        handler.removeCallbacksAndMessages(null);
        cancelAnimations();
        super.onDestroy();
        JunkActivity.cleanState = 0;
    }

    @Override
    public void onCleanProgress(long checkSize) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed, and onBackPressed is empty too, so the user cannot leave
        // during the clean.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected boolean shouldShowBackButton() {
        return false;
    }

    private Animation spinAnimation, wobbleAnimation;
    protected void initViews() {
        broomIv = findViewById(R.id.iv_broom);
        spinIv = findViewById(R.id.iv_spin);
        statusTv = findViewById(R.id.tv_status);
        valueTv = findViewById(R.id.tv_value);
        valueUnitTv = findViewById(R.id.tv_value_unit);

        statusTv.setText("正在清理");

        // One full turn about the view's center every 500 ms, with no end.
        spinAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(500);
        spinAnimation.setFillAfter(true);
        spinAnimation.setRepeatMode(Animation.RESTART);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinIv.startAnimation(spinAnimation);

        // Swings between -15 and 15 degrees and reverses at each end, so the broom rocks back and
        // forth.
        wobbleAnimation = new RotateAnimation(-15, 15, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        wobbleAnimation.setDuration(500);
        wobbleAnimation.setFillAfter(true);
        wobbleAnimation.setRepeatMode(Animation.REVERSE);
        wobbleAnimation.setInterpolator(new LinearInterpolator());
        wobbleAnimation.setRepeatCount(Animation.INFINITE);
        broomIv.startAnimation(wobbleAnimation);


        // finishCleaning ignores this timer unless cleaning is already false when it fires.
        handler.postDelayed(() -> finishCleaning(), 3000);
        List<CachePath> deleteList = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {
            ArrayList<String> selected = intent.getStringArrayListExtra("selected");
            // With no intent, no extra or an empty selection, an empty list is still passed to
            // clean.
            if (selected != null && !selected.isEmpty()) {
                List<CachePath> cachePaths = CleanManager.getInstance().getCachePaths();
                for (CachePath cachePath : cachePaths) {
                    // Matches on package name only, so every cache path of a selected package is
                    // included.
                    if (selected.contains(cachePath.getPackageName())) {
                        deleteList.add(cachePath);
                    }
                }
            }
        }
        CleanManager.getInstance().clean(deleteList,this);
        // Records the time this clean started, in milliseconds, under the LAST_CLEAN_JUNK_FILE
        // key.
        PrefUtils.putLong(this, "LAST_CLEAN_JUNK_FILE", System.currentTimeMillis());
    }

    @Override
    public void onSizeReported(final long size) {
        // The UI updates are posted to the main thread. Each report sets cleaning back to true and
        // replaces junkSize.
        runOnUiThread(() -> {
            cleaning = true;
            junkSize = size;
            showSize(junkSize);
        });
    }

    @Override
    public void onBackPressed() {

    }

    private ValueAnimator countAnimator;

    /**
     * 垃圾内容显示动画
     */
    @Override
    public void startCountdown() {
        runOnUiThread(() -> {
            // nextInt(4000) gives 0 to 3999, so the countdown lasts 6000 to 9999 ms.
            long animTime = random.nextInt(4000) + 6000;
            countAnimator = ValueAnimator.ofFloat(1.0F, 0.0F);
            countAnimator.setDuration(animTime);
            countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // The shown size scales junkSize by the fraction left. For example, 2,000,000
                    // bytes at value 0.5 shows 1,000,000.
                    showSize((long) (junkSize * value));
                }
            });
            countAnimator.addListener(new CleanFinishListener(this));
            countAnimator.start();
            // Only the manager's stored size is cleared. The animation keeps reading this
            // activity's own junkSize field.
            CleanManager.getInstance().setJunkSize(0L);
        });
    }
}
