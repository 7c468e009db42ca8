/*
 * Shows a full-screen portrait video ad. The AdInfo, the interaction listener and the download
 * listener all come from the AdSdkManager singleton. onCreate sets up the window before inflating
 * the layout, then pulls the ad, binds the views and starts playback, and onResume reports the
 * impression once. Player callbacks drive a seconds countdown and a completion notice. Taps toggle
 * sound, close the ad, or make an ad click whose action type picks a download, a deep link or a
 * web page. onDestroy releases the player and any downloader that a click created.
 */
package com.zennerix.sdk.ad.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bianxianmao.sdk.R;
import com.bianxianmao.sdk.model.AdInfo;
import com.bianxianmao.sdk.tracker.AdTrackerManager;
import com.zennerix.sdk.ad.advance.AdSdkManager;
import com.zennerix.sdk.ad.advance.BuriedPointTracker;
import com.zennerix.sdk.ad.advance.fullvideo.BxmFullScreenVideoAd;
import com.zennerix.sdk.ad.download.AdDownloader;
import com.zennerix.sdk.ad.download.BxmDownloadListener;
import com.zennerix.sdk.ad.third.jcvideo.JCVideoPlayerSimple;
import com.zennerix.sdk.ad.third.jcvideo.VideoSizeListener;
import com.zennerix.sdk.ad.util.AdActionUtil;

import java.io.File;

public class BxmFullVideoAdActivity extends Activity implements View.OnClickListener, VideoSizeListener {

    private AdInfo adInfo;
    private JCVideoPlayerSimple videoPlayer;
    private ImageView soundSwitch;
    private TextView timeText;
    private ImageView closeView;
    private BxmFullScreenVideoAd.FullVideoAdInteractionListener adListener;
    private AdDownloader downloader;
    /**
     * adShown turns true on the first onResume, which keeps later resumes from reporting the
     * impression again.
     */
    private boolean soundOn, adShown;//音效开关状态
    private BxmDownloadListener downloadListener;
    private boolean isFinished = false;

    /**
     * 全屏设置
     */
    private void initWindow() {
        //强制竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //隐藏标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 隐藏状态栏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final View decorView = this.getWindow().getDecorView();
        //隐藏虚拟导航键
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
        );
        // When the system bars come back, for example after a swipe from a screen edge, the
        // reported visibility lacks the fullscreen flag, so the same three flags are applied again
        // to keep the ad immersive.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    );
                }
            }
        });
    }

    /**
     * Copies the ad and both listeners out of the AdSdkManager singleton. The two listeners are
     * checked for null wherever they are called.
     */
    private void initAd() {
        adInfo = AdSdkManager.getInstance().getAdInfo();
        adListener = AdSdkManager.getInstance().getFullVideoListener();
        downloadListener = AdSdkManager.getInstance().getDownloadListener();
        AdSdkManager.getInstance().getUnitAd();
    }

    /**
     * 初始化view
     */
    private void initViews() {
        soundSwitch = findViewById(R.id.bxm_sdk_iv_sound_switch);
        timeText = findViewById(R.id.bxm_sdk_tv_video_time);
        closeView = findViewById(R.id.bxm_sdk_tv_close_video);
        videoPlayer = findViewById(R.id.bxm_video_player);
        videoPlayer.setJcVideoListener(this);
        // The tracker is built from adInfo, so initAd has to run before this method.
        videoPlayer.setJcBuriedPoint(new BuriedPointTracker(this, adInfo));
        // The whole content view is the ad's click area. The close and sound views have their own
        // ids, so onClick can tell them apart.
        findViewById(R.id.bxm_sdk_content).setOnClickListener(this);
        closeView.setOnClickListener(this);
        soundSwitch.setOnClickListener(this);
        // Runs after the player is looked up, because the icon state is read from the player's
        // volume.
        updateSoundIcon();
    }

    private void updateSoundIcon() {
        // A volume of zero means sound off, and any other value means on.
        soundOn = videoPlayer.getCurrentVolume() != 0;
        soundSwitch.setSelected(soundOn);
    }

    private void startPlayback() {
        videoPlayer.a(adInfo.getVideoUrl(), 1, " ");
        videoPlayer.k();
    }

    /**
     * Runs on every resume, but the adShown flag limits the listener callback and the show
     * tracking to once per activity instance.
     */
    private void notifyAdShow() {
        if (adShown) {
            return;
        }
        adShown = true;
        if (adListener != null) {
            adListener.onAdShow();
        }
        reportShow();
    }

    private void onSkip() {
        if (adListener != null) {
            adListener.onSkippedVideo();
        }
        closeAd();
    }

    /**
     * The listener hears onAdClose before the activity finishes.
     */
    private void closeAd() {
        if (adListener != null) {
            adListener.onAdClose();
        }
        finish();
    }

    /**
     * Leaving out the super call keeps the back key from finishing the activity, so back does not
     * end the ad.
     */
    @Override
    public void onBackPressed() {

    }

    private void toggleSound() {
        // The player gets the opposite of the current state first, and then the flag and the icon
        // follow. For example, with soundOn true, setSound(false) is sent and the icon ends up
        // unselected.
        videoPlayer.setSound(!soundOn);
        soundOn = !soundOn;
        soundSwitch.setSelected(soundOn);
    }

    private void onAdClick() {
        if (adListener != null) {
            adListener.onAdClicked();
        }
        // The listener hears every click before routing. Action type 2 downloads, 9 opens a deep
        // link and 6 opens the landing page. Any other type, including 0 for a null adInfo, starts
        // no action.
        int actionType = adInfo == null ? 0 : adInfo.getActionType();
        if (actionType == 2) {
            startDownload();
        } else if (actionType == 9) {
            openDeepLink();
        } else if (actionType == 6) {
            openWeb();
        }
        // The click is reported to the tracking URLs whatever the action type is.
        reportClick();
    }

    private void reportShow() {
        // This is called only from notifyAdShow, so the show URLs are reported once per activity.
        AdTrackerManager.getInstance().report(this, adInfo.getShowTrackUrls());
    }

    private void reportClick() {
        AdTrackerManager.getInstance().report(this, adInfo.getClickTrackUrls());
    }

    private void startDownload() {
        // The downloader is created on the first download click and reused by later ones until
        // onDestroy clears it. Each forwarded callback is sent to the download listener read in
        // initAd, and is skipped when that listener is null.
        if (downloader == null) {
            downloader = new AdDownloader();
            downloader.setDownloadListener(new BxmDownloadListener() {
                @Override
                public void onDownloadStart() {
                    if (downloadListener != null) {
                        downloadListener.onDownloadStart();
                    }
                }

                @Override
                public void onDownloadFailure(String reason) {
                    if (downloadListener != null) {
                        downloadListener.onDownloadFailure(reason);
                    }
                }

                @Override
                public void onDownloadFinish(File file) {
                    if (downloadListener != null) {
                        downloadListener.onDownloadFinish(file);
                    }
                }

                @Override
                public void onDownloadProgress(long totalSize, long downloadSize) {
                    if (downloadListener != null) {
                        downloadListener.onDownloadProgress(totalSize, downloadSize);
                    }
                }
            });
        }
        downloader.download(this.getApplicationContext(), adInfo);
    }

    private void openDeepLink() {
        // Without a deep link nothing happens, otherwise the landing URL is passed to AdActionUtil
        // along with it.
        if (!adInfo.hasDeepLink()) {
            return;
        }
        AdActionUtil.openDeepLink(this, adInfo.getDeepLinkUrl(), adInfo.getLandingUrl());
    }

    private void openWeb() {
        // Without a landing URL nothing happens.
        if (!adInfo.hasLandingUrl()) {
            return;
        }
        Intent intent = new Intent(this, BxmWebActivity.class);
        intent.putExtra("url", adInfo.getLandingUrl());
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by id, and ids other than the three below have no effect.
        int id = view.getId();
        if (id == R.id.bxm_sdk_iv_sound_switch) {
            toggleSound();
        } else if (id == R.id.bxm_sdk_content) {
            onAdClick();
        } else if (id == R.id.bxm_sdk_tv_close_video) {
            closeAd();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initWindow runs before setContentView, because Android accepts requestWindowFeature only
        // before content is added.
        initWindow();
        setContentView(R.layout.layout_bxm_full_screen_video_paly);
        // initAd has to come before initViews, which hands adInfo to the tracker.
        initAd();
        initViews();
        startPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the player and then cancelling and releasing the downloader stops any download
        // this ad started.
        videoPlayer.release();
        if (downloader != null) {
            downloader.cancel();
            downloader.release(this);
            downloader = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The impression is tied to the activity becoming visible, not to its creation.
        notifyAdShow();
    }

    @Override
    public void onProgress(int duration, int progress) {
        // Integer division truncates. A duration of 15000 with progress 3400 gives 11600 / 1000 =
        // 11.
        int remaining = (duration - progress) / 1000;
        showCountdown(remaining);
    }

    @Override
    public void onError(int what, int extra) {

    }

    @Override
    public void onCompleted() {
        // Only the listener is told here. The activity stays open and the close view is left as it
        // was.
        if (adListener != null) {
            adListener.onPlayComplete();
        }
        timeText.setVisibility(View.GONE);
    }

    private void showCountdown(int remaining) {
        // onCompleted hides the text, so any later progress update makes it visible again.
        if (timeText.getVisibility() != View.VISIBLE) {
            timeText.setVisibility(View.VISIBLE);
        }
        // Appending to an empty string turns the number into text, so 11 is shown as "11".
        timeText.setText(remaining + "");
    }
}
