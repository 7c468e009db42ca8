/*
 * Stand-in for the Bxm ad SDK's full-screen video ad (com.zennerix.sdk.ad.advance.fullvideo.BxmFullScreenVideoAd,
 * not served): show() hands the ad to AdSdkManager and opens BxmFullVideoAdActivity.
 */
package com.zennerix.sdk.ad.advance.fullvideo;

import android.app.Activity;
import android.content.Intent;

import com.bianxianmao.sdk.model.AdInfo;
import com.zennerix.sdk.ad.activity.BxmFullVideoAdActivity;
import com.zennerix.sdk.ad.advance.AdSdkManager;

public class BxmFullScreenVideoAd {
    public interface FullVideoAdInteractionListener {
        void onAdShow();

        void onAdClose();

        void onAdClicked();

        void onSkippedVideo();

        void onPlayComplete();
    }

    private final Activity activity;
    private final AdInfo adInfo;
    private FullVideoAdInteractionListener listener;

    public BxmFullScreenVideoAd(Activity activity, AdInfo adInfo) {
        this.activity = activity;
        this.adInfo = adInfo;
    }

    public void setFullScreenVideoAdInteractionListener(FullVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show() {
        AdSdkManager manager = AdSdkManager.getInstance();
        manager.setUnitAd(this);
        manager.setAdInfo(adInfo);
        manager.setFullVideoListener(listener);
        activity.startActivity(new Intent(activity, BxmFullVideoAdActivity.class));
    }
}
