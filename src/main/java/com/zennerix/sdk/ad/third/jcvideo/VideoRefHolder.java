/*
 * Keeps two process-wide weak references to VideoAd instances, so other code can reach a current
 * ad without keeping it alive; the getters return null once a slot is cleared or its ad is
 * collected.
 */
package com.zennerix.sdk.ad.third.jcvideo;

import java.lang.ref.WeakReference;

public class VideoRefHolder {
    private static WeakReference<VideoAd> primaryRef;
    private static WeakReference<VideoAd> secondaryRef;


    public static VideoAd getPrimary() {
        return primaryRef == null ? null : primaryRef.get();
    }

    public static VideoAd getSecondary() {
        return secondaryRef == null ? null : secondaryRef.get();
    }

    /**
     * Passing null clears the slot instead of wrapping null, and getPrimary then returns null
     * through its null check.
     */
    public static void setPrimary(VideoAd videoAd) {
        if (videoAd == null) {
            primaryRef = null;
        } else {
            primaryRef = new WeakReference<>(videoAd);
        }
    }


    public static void setSecondary(VideoAd videoAd) {
        if (videoAd == null) {
            secondaryRef = null;
        } else {
            secondaryRef = new WeakReference<>(videoAd);
        }
    }
}
