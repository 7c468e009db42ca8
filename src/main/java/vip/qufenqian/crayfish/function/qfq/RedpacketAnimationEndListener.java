/*
 * Drives the red packet shuffle countdown on MainRedpacketNativeFragment through its
 * package-visible fields. Each animation end decrements shakeCount and posts another shuffle until
 * the count reaches zero. At zero, every red packet becomes clickable and pulses, opening is
 * enabled, and the prompt changes.
 */
package vip.qufenqian.crayfish.function.qfq;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import vip.qufenqian.networkbao.R;

class RedpacketAnimationEndListener extends AnimatorListenerAdapter {
    final MainRedpacketNativeFragment fragment;

    RedpacketAnimationEndListener(MainRedpacketNativeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Returns without touching the count once the activity is closing. A null activity does
        // not stop it.
        if (fragment.getActivity() != null &&
                (fragment.getActivity().isDestroyed() || fragment.getActivity().isFinishing())) {
            return;
        }
        // Starting at 3, the first two ends post shuffles and the third ends the cycle.
        fragment.shakeCount--;
        if (fragment.shakeCount > 0) {
            fragment.handler.post(fragment.shuffleRunnable);
        } else {
            for (int i = 0; i < fragment.redpacketViews.length; i++) {
                ImageView redpacketView = fragment.redpacketViews[i];
                redpacketView.setTag("clickable");
                Animation shakeAnimation = AnimationUtils.loadAnimation(fragment.getAppContext(), R.anim.ad_scale_reverse);
                redpacketView.startAnimation(shakeAnimation);
            }
            fragment.canOpenRedpacket = true;
            fragment.findRedpacketTv.setText("哪个红包有金币？");
            // Drops any shuffle still queued so that none runs after opening is enabled.
            fragment.handler.removeCallbacks(fragment.shuffleRunnable);
        }
    }
}
