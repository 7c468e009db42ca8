/*
 * Shows a rewarded ad when the user confirms the login-reward dialog; only if the ad reports
 * success does it send a sign-in request, whose reply SignInCallback turns into a reward popup.
 */
package vip.qufenqian.crayfish.function;

import api.ApiClient;

import vip.qufenqian.crayfish.util.AdDialogUtil;
import vip.qufenqian.crayfish.view.RewardDialog;

class LoginRewardListener implements RewardDialog.GuideDialogListener {
    final MainActivity activity;

    LoginRewardListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        AdDialogUtil.showAd(activity.activityRef.get(), "login_reward", success -> {
            if (success) {
                ApiClient.getInstance().getService().signIn(activity.requestParams(null)).enqueue(new SignInCallback(this));
            }
        });
    }

    /**
     * Closing the dialog does nothing, so no ad or request follows.
     */
    @Override
    public void onClose() {

    }
}
