/*
 * Stand-in for the Bxm ad SDK's video player (com.zennerix.sdk.ad.third.jcvideo.JCVideoPlayerSimple, not served;
 * a(), b(), k() are the SDK's own member names): a plain placeholder view that plays no media. Its clock (a
 * main-thread Handler) runs from the start position to the ad's duration, reporting onProgress(duration,
 * position) once a second and onCompleted() once when it reaches the end, as the video ad screens read them, until
 * release().
 */
package com.zennerix.sdk.ad.third.jcvideo;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.zennerix.sdk.ad.advance.BuriedPointTracker;

public class JCVideoPlayerSimple extends VideoAd {
    private static final int TICK_MILLIS = 1000;

    private final Handler clock = new Handler(Looper.getMainLooper());
    private VideoSizeListener listener;
    private BuriedPointTracker tracker;
    private boolean soundOn = true;
    private int duration;
    private int position;
    // Uptime at which the video position was 0, so ticks fall on whole seconds of the video.
    private long startUptime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            listener.onProgress(duration, position);
            if (position >= duration) {
                listener.onCompleted();
                return;
            }
            position = Math.min(position + TICK_MILLIS, duration);
            clock.postAtTime(this, startUptime + position);
        }
    };

    public JCVideoPlayerSimple(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
        TextView label = new TextView(context);
        label.setText("视频广告");
        label.setTextColor(Color.WHITE);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setJcVideoListener(VideoSizeListener listener) {
        this.listener = listener;
    }

    public void setJcBuriedPoint(BuriedPointTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Sets up the video (url, screen mode, title); the placeholder loads nothing.
     */
    public boolean a(String url, int screen, String title) {
        return true;
    }

    /**
     * Starts playing from the given position in milliseconds.
     */
    public void b(int positionMs) {
        position = positionMs;
        k();
    }

    /**
     * Starts playing: the clock runs to the duration of the tracked ad.
     */
    public void k() {
        duration = tracker.getAdInfo().getVideoDuration();
        startUptime = SystemClock.uptimeMillis() - position;
        VideoRefHolder.setPrimary(this);
        clock.removeCallbacks(tick);
        clock.post(tick);
    }

    public int getCurrentVolume() {
        if (!soundOn) {
            return 0;
        }
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void setSound(boolean on) {
        soundOn = on;
    }

    /**
     * Stops playing and lets the video go; like the SDK's player, leaving its window alone does not stop it.
     */
    public void release() {
        clock.removeCallbacks(tick);
    }
}
