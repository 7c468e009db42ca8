package vip.qufenqian.cleaner.junk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class CleanFinishListener extends AnimatorListenerAdapter {
    final CleanRomActivity activity;
    CleanFinishListener(CleanRomActivity activity){
        this.activity=activity;
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        // The flag is cleared first, because finishCleaning returns while cleaning is true.
        activity.cleaning = false;
        activity.finishCleaning();
    }
}
