package com.zennerix.sdk.ad.third.jcvideo;

/**
 * Reports playback start, each video width/height change, and position against duration.
 */
public interface VideoSizeListener {
    //播放开始
    void onStarted();

    //视频尺寸宽高变化
    void onSizeChanged(int width, int height);

    //播放进度变化
    void onProgressUpdate(int curPosition, int duration);

}
