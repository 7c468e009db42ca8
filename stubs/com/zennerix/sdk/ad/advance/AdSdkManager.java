/*
 * Stand-in for the Bxm ad SDK's ad holder (com.zennerix.sdk.ad.advance.AdSdkManager, not served): hands the ad
 * being shown and its listener from the show call to the video ad screen.
 */
package com.zennerix.sdk.ad.advance;

import com.bianxianmao.sdk.model.AdInfo;
import com.zennerix.sdk.ad.advance.fullvideo.BxmFullScreenVideoAd;
import com.zennerix.sdk.ad.advance.rewardvideo.BxmRewardVideoAd;
import com.zennerix.sdk.ad.download.BxmDownloadListener;

public class AdSdkManager {
    private static final AdSdkManager INSTANCE = new AdSdkManager();

    private Object unitAd;
    private AdInfo adInfo;
    private BxmRewardVideoAd.RewardVideoInteractionListener rewardVideoListener;
    private BxmFullScreenVideoAd.FullVideoAdInteractionListener fullVideoListener;

    public static AdSdkManager getInstance() {
        return INSTANCE;
    }

    public Object getUnitAd() {
        return unitAd;
    }

    public void setUnitAd(Object unitAd) {
        this.unitAd = unitAd;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public BxmRewardVideoAd.RewardVideoInteractionListener getRewardVideoListener() {
        return rewardVideoListener;
    }

    public void setRewardVideoListener(BxmRewardVideoAd.RewardVideoInteractionListener listener) {
        rewardVideoListener = listener;
    }

    public BxmFullScreenVideoAd.FullVideoAdInteractionListener getFullVideoListener() {
        return fullVideoListener;
    }

    public void setFullVideoListener(BxmFullScreenVideoAd.FullVideoAdInteractionListener listener) {
        fullVideoListener = listener;
    }

    /**
     * The stand-in ads offer no app download, so nobody listens to downloads.
     */
    public BxmDownloadListener getDownloadListener() {
        return null;
    }
}
