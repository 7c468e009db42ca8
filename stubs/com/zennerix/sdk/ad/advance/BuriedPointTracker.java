/*
 * Stand-in for the Bxm ad SDK's video progress tracker (com.zennerix.sdk.ad.advance.BuriedPointTracker, not
 * served): gives the player the ad it plays; no progress is reported anywhere.
 */
package com.zennerix.sdk.ad.advance;

import android.content.Context;

import com.bianxianmao.sdk.model.AdInfo;

public class BuriedPointTracker {
    private final AdInfo adInfo;

    public BuriedPointTracker(Context context, AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }
}
