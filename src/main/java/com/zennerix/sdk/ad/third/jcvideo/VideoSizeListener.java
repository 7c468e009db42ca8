package com.zennerix.sdk.ad.third.jcvideo;

/**
 * Reports the playback position against the duration while the video plays, its end, and a playback error.
 */
public interface VideoSizeListener {
    //播放完毕
    void onCompleted();

    //播放进度变化
    void onProgress(int duration, int progress);

    //视频播放错误
    void onError(int what, int extra);

}
