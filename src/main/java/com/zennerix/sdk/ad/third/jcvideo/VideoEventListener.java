/*
 * Callback contract a video player uses to report readiness, Bundle-carried events, play, pause,
 * completion and errors.
 */
package com.zennerix.sdk.ad.third.jcvideo;

import android.os.Bundle;

public interface VideoEventListener {
    //视频准备完毕,可以开始播放了
    void onPrepared();

    //视频播放事件
    void onEventInfo(Bundle bundle);


    //视频播放了
    void onPlay();

    //视频暂停了
    void onPause();

    //视频播放完毕
    void onComplete();

    //视频播放错误
    void onError();
}
