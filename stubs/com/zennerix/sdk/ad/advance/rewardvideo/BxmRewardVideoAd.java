/*
 * Stand-in for the Bxm ad SDK's reward video ad (com.zennerix.sdk.ad.advance.rewardvideo.BxmRewardVideoAd, not
 * served): show() hands the ad to AdSdkManager and opens BxmRewardVideoAdActivity in the caller's orientation.
 */
package com.zennerix.sdk.ad.advance.rewardvideo;

import android.app.Activity;
import android.content.Intent;

import com.bianxianmao.sdk.model.AdInfo;
import com.zennerix.sdk.ad.activity.BxmRewardVideoAdActivity;
import com.zennerix.sdk.ad.advance.AdSdkManager;

public class BxmRewardVideoAd {
    public interface RewardVideoInteractionListener {
        void onAdShow();

        void onAdClose();

        void onAdClicked();

        void onPlayError();

        void onPlayCompleted();

        void onRewardVerify();
    }

    private final Activity activity;
    private final AdInfo adInfo;
    private RewardVideoInteractionListener listener;

    public BxmRewardVideoAd(Activity activity, AdInfo adInfo) {
        this.activity = activity;
        this.adInfo = adInfo;
    }

    public void setRewardVideoInteractionListener(RewardVideoInteractionListener listener) {
        this.listener = listener;
    }

    public void show() {
        AdSdkManager manager = AdSdkManager.getInstance();
        manager.setUnitAd(this);
        manager.setAdInfo(adInfo);
        manager.setRewardVideoListener(listener);
        Intent intent = new Intent(activity, BxmRewardVideoAdActivity.class);
        intent.putExtra("orientation", activity.getResources().getConfiguration().orientation);
        activity.startActivity(intent);
    }
}
