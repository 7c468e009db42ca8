/*
 * Stand-in for the Bxm ad SDK's base video player view (com.zennerix.sdk.ad.third.jcvideo.VideoAd, not served).
 */
package com.zennerix.sdk.ad.third.jcvideo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VideoAd extends FrameLayout {
    public VideoAd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
