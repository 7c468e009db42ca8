/*
 * Drives the memory screen that opens while a boost runs. onCreate sets
 * ScanRamActivity.runningFlag to 1 before anything else, and onDestroy clears it, so
 * ScanRamActivity finishes itself at once if it is started while this screen is alive. After the
 * layout is set, initViews loads a feed ad into the ad container, writes the used memory as a
 * number and a unit into two labels, and starts two ripple animations offset in time. onDestroy
 * cancels both ripples before the views are torn down.
 */
package vip.qufenqian.cleaner.boost;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.annotation.Nullable;

import module.common.core.helper.AdDisplayHelper;

import vip.qufenqian.cleaner.manager.CleanManager;
import vip.qufenqian.cleaner.util.StorageUtils;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.netflowlibrary.R;

public class BoostActivity extends BaseActivity {

    /**
     * Ripple views and their animation sets are kept in fields so stopRippleAnimations can cancel
     * the sets and clear the views later.
     */
    private View ripple1;
    private View ripple2;
    private AnimationSet rippleAnimation1;
    private AnimationSet rippleAnimation2;

    private void loadAd() {
        AdDisplayHelper.showFeedAd(this, "cleaner_ram_feed",
                0, findViewById(R.id.ad_container));
    }

    /**
     * 波纹动画
     */
    private AnimationSet createRippleAnimation() {
        // Each ring grows from zero to three times its size around its own centre while fading
        // out, and restarts forever, so one cycle runs from a point at full opacity to a 3x ring
        // that is fully transparent.
        Animation scale = new ScaleAnimation(0f, 3f, 0f, 3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(3000);
        scale.setFillAfter(true);
        scale.setRepeatMode(Animation.RESTART);
        scale.setInterpolator(new LinearInterpolator());
        scale.setRepeatCount(Animation.INFINITE);

        Animation alpha = new AlphaAnimation(1.5f, 0f);
        alpha.setDuration(3000);
        alpha.setFillAfter(true);
        alpha.setRepeatMode(Animation.RESTART);
        alpha.setInterpolator(new LinearInterpolator());
        alpha.setRepeatCount(Animation.INFINITE);

        // The set is built with sharing set to true, so its children use the set's interpolator
        // instead of their own.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(scale);
        set.addAnimation(alpha);
        return set;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The flag is set before super.onCreate, so it is already 1 when a ScanRamActivity checks
        // it.
        ScanRamActivity.runningFlag = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleaner_activity_boost);
        setupToolbar("手机加速", null, 0, true, R.id.root);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy while the views are still attached.
        stopRippleAnimations();
        super.onDestroy();
        // The reset here is unconditional, while ScanRamActivity clears the same flag only when it
        // set it itself.
        ScanRamActivity.runningFlag = 0;
    }

    @Override
    protected int getThemeColor() {
        return getResources().getColor(R.color.cleaner_color_blue_02BEFF);
    }

    /**
     * Each field is null-checked because this public method may run before startRippleAnimations
     * or initViews has assigned them.
     */
    public void stopRippleAnimations() {
        if (rippleAnimation1 != null) rippleAnimation1.cancel();
        if (rippleAnimation2 != null) rippleAnimation2.cancel();
        if (ripple1 != null) ripple1.clearAnimation();
        if (ripple2 != null) ripple2.clearAnimation();
    }

    /**
     * Loads the ad, fills the memory labels and starts the ripples. It must run after
     * setContentView because it looks up views.
     */
    protected void initViews() {
        loadAd();
        ripple1 = findViewById(R.id.ripple1);
        ripple2 = findViewById(R.id.ripple2);
        // formatSize returns a value and a unit joined by one space, for example 1610612736 bytes
        // gives "1.5 GB", which splits into "1.5" and "GB". If the split gives any other count,
        // both labels keep their layout text.
        String[] size = StorageUtils.formatSize(CleanManager.getInstance().getUsedMemory()).split(" ");
        if (size.length == 2) {
            ((TextView) findViewById(R.id.tv_value)).setText(size[0]);
            ((TextView) findViewById(R.id.tv_value_unit)).setText(size[1]);
        }
        startRippleAnimations();
    }

    /**
     * 启动背景波纹动画
     */
    public void startRippleAnimations() {
        // Every call builds new sets and overwrites the fields, so only the most recently started
        // pair can be cancelled.
        rippleAnimation1 = createRippleAnimation();
        rippleAnimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The first ripple becomes visible only once its animation has started.
                ripple1.setVisibility(View.VISIBLE);
            }

            @Override

            public void onAnimationEnd(Animation animation) {

            }


            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        ripple1.startAnimation(rippleAnimation1);
        rippleAnimation2 = createRippleAnimation();
        // The 800 ms start offset keeps the second ring out of step with the first. Its view is
        // made visible only when that delayed start fires, and not if the activity is finishing or
        // destroyed by then.
        rippleAnimation2.setStartOffset(800);
        rippleAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (!isFinishing() && !isDestroyed()) {
                    ripple2.setVisibility(View.VISIBLE);
                }
            }

            @Override

            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ripple2.startAnimation(rippleAnimation2);
    }

    @Override
    protected boolean shouldShowBackButton() {
        return false;
    }

}
