/*
 * Plays a rewarded video ad whose AdInfo and listeners come from the AdSdkManager singleton.
 * onCreate reads the ad and the orientation first, then sets up the window, inflates the layout,
 * binds the views, and loads the video, icons and texts. Player progress drives a seconds
 * countdown, and a playback error is passed to the listener. Completion reports that playback
 * finished and that the reward is earned, then swaps the reward bar for a completion panel with
 * the close view. Taps toggle the sound, treat the reward bar or the detail button as an ad click
 * routed by action type, or close the ad once rewardGranted is set.
 */
package com.zennerix.sdk.ad.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bianxianmao.sdk.R;
import com.bianxianmao.sdk.imageloader.ImageLoader;
import com.bianxianmao.sdk.model.AdInfo;
import com.bianxianmao.sdk.request.ImageRequestOptions;
import com.bianxianmao.sdk.tracker.AdTrackerManager;
import com.bianxianmao.sdk.transform.RoundedCornersTransform;
import com.zennerix.sdk.ad.advance.AdSdkManager;
import com.zennerix.sdk.ad.advance.BuriedPointTracker;
import com.zennerix.sdk.ad.advance.rewardvideo.BxmRewardVideoAd;
import com.zennerix.sdk.ad.download.AdDownloader;
import com.zennerix.sdk.ad.download.BxmDownloadListener;
import com.zennerix.sdk.ad.third.jcvideo.JCVideoPlayerSimple;
import com.zennerix.sdk.ad.third.jcvideo.VideoSizeListener;
import com.zennerix.sdk.ad.util.AdActionUtil;
import com.zennerix.sdk.ad.util.DensityUtil;

import java.io.File;

/**
 * Rewarded video ad. The orientation comes from the "orientation" extra. The close view only acts
 * after onCompleted has granted the reward, and back does nothing.
 */
@SuppressLint({"SetTextI18n"})
public class BxmRewardVideoAdActivity extends Activity implements View.OnClickListener, VideoSizeListener {

    private AdInfo adInfo;
    // Set only in onCompleted. Until it is true, taps on the close view are ignored.
    private boolean rewardGranted;//激励是否发送
    private JCVideoPlayerSimple videoPlayer;
    private ImageView soundSwitch;
    private TextView skipText;
    private RelativeLayout rewardBar;
    private ImageView rewardAdIcon;
    private TextView rewardAdTitle;
    private TextView rewardAdContent;
    private TextView rewardButton;
    private ImageView closeView;
    private TextView detailContent, detailButton, commentText;
    private ImageView detailIcon;
    private View completeContainer;
    private BxmRewardVideoAd.RewardVideoInteractionListener adListener;
    private AdDownloader downloader;
    // adShown turns true on the first onResume, so the impression is never reported twice.
    private boolean soundOn, adShown;//音效开关状态
    // Starts as portrait, and initAd overwrites it from the intent before initWindow reads it.
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private BxmDownloadListener downloadListener, pendingDownloadListener;
    private int lastPosition, seekPosition;

    private static BxmRewardVideoAd.RewardVideoInteractionListener rewardListenerCache;

    /**
     * 全屏设置
     */
    private void initWindow() {
        //根据传入的方向设置横竖屏
        int requestedOrientation = orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Only an exact ORIENTATION_LANDSCAPE value locks landscape. Any other extra value, or no
        // extra at all, locks portrait.
        setRequestedOrientation(requestedOrientation);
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
        // When the system bars reappear, the reported visibility lacks the fullscreen flag, and
        // the three flags are set again.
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

    private void initAd() {
        // Portrait is the fallback when the caller put no "orientation" extra.
        orientation = getIntent().getIntExtra("orientation", Configuration.ORIENTATION_PORTRAIT);
        adInfo = AdSdkManager.getInstance().getAdInfo();
        // The reward listener comes from the same singleton as the ad. Each call to it is
        // null-checked.
        adListener = AdSdkManager.getInstance().getRewardVideoListener();
        downloadListener = AdSdkManager.getInstance().getDownloadListener();
        AdSdkManager.getInstance().getUnitAd();
    }

    /**
     * 初始化view
     */
    private void initViews() {
        soundSwitch = findViewById(R.id.bxm_sdk_iv_sound_switch);
        closeView = findViewById(R.id.bxm_sdk_iv_clsoe);
        skipText = findViewById(R.id.bxm_sdk_tv_skip_video);
        commentText = findViewById(R.id.bxm_tv_comment);
        rewardBar = findViewById(R.id.bxm_sdk_video_reward_bar);
        rewardAdIcon = findViewById(R.id.bxm_sdk_reward_ad_icon);
        rewardAdTitle = findViewById(R.id.bxm_sdk_reward_ad_title);
        rewardAdContent = findViewById(R.id.bxm_sdk_reward_ad_content);
        rewardButton = findViewById(R.id.bxm_sdk_reward_btn);

        detailIcon = findViewById(R.id.bxm_sdk_detail_icon);
        detailContent = findViewById(R.id.bxm_sdk_detail_content);
        detailButton = findViewById(R.id.bxm_sdk_detail_btn);
        completeContainer = findViewById(R.id.bxm_sdk_complete_container);
        // In landscape the reward bar is resized to 360 by 90 dp and pinned to the bottom-left
        // corner with 20 dp margins. Portrait keeps the parameters from the layout.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DensityUtil.dip2px(BxmRewardVideoAdActivity.this, 360.0F), DensityUtil.dip2px(BxmRewardVideoAdActivity.this, 90.0F));
            lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
            lp.leftMargin = lp.bottomMargin = DensityUtil.dip2px(BxmRewardVideoAdActivity.this, 20.0F);
            rewardBar.setLayoutParams(lp);
        }
        videoPlayer = findViewById(R.id.bxm_video_player);
        videoPlayer.setJcVideoListener(this);
        // The tracker is built from adInfo, so initAd has to run before this method.
        videoPlayer.setJcBuriedPoint(new BuriedPointTracker(this, adInfo));
        // Both the reward bar and the detail button count as ad clicks in onClick.
        rewardBar.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
        soundSwitch.setOnClickListener(this);
        // Runs after the player is looked up, because the icon state comes from the player's
        // current volume.
        updateSoundIcon();
    }

    // Fills views that initViews looked up, so it must run after initViews.
    private void bindAdData() {
        videoPlayer.a(adInfo.getVideoUrl(), 1, " ");
        videoPlayer.b(seekPosition);
        //视频播放条
        ImageRequestOptions imageRequestOptions = new ImageRequestOptions()
                .placeholder(R.drawable.icon_csj);
        // Both icon views load the same icon URL. The bar icon uses a corner value of 18 and the
        // completion icon below uses 24.
        ImageRequestOptions transform = ImageRequestOptions.transformOf(new RoundedCornersTransform(6 * 3));
        ImageLoader.with(this).load(adInfo.getIconUrl()).apply(transform).into(rewardAdIcon);

        rewardAdTitle.setText(adInfo.getTitle());
        // The rating count is shown twice. A count of 120 becomes "120个评分" in the bar and "(120)"
        // in the comment text.
        rewardAdContent.setText(adInfo.getRatingCount() + "个评分");
        rewardButton.setText(adInfo.getButtonText());
        commentText.setText("(" + adInfo.getRatingCount() + ")");
        //视频完成态
        imageRequestOptions = new ImageRequestOptions()
                .placeholder(R.drawable.icon_csj);
        transform = ImageRequestOptions.transformOf(new RoundedCornersTransform(8 * 3));
        ImageLoader.with(this).load(adInfo.getIconUrl()).apply(transform).into(detailIcon);
        detailContent.setText(adInfo.getDescription());
        detailButton.setText(adInfo.getButtonText());
    }

    private void updateSoundIcon() {
        // A volume of zero means muted, and any other value means sound on.
        soundOn = videoPlayer.getCurrentVolume() != 0;
        soundSwitch.setSelected(soundOn);
    }

    // onResume calls this every time, and the adShown flag lets the listener callback and the show
    // tracking happen once per activity instance.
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

    // Reached only from the close view, and only after rewardGranted is set. The listener hears
    // onAdClose before the activity finishes.
    private void onClose() {
        if (adListener != null) {
            adListener.onAdClose();
        }
        finish();
    }

    private void toggleSound() {
        // The player is sent the new state before the flag flips. For example, soundOn false sends
        // setSound(true) and leaves the icon selected.
        videoPlayer.setSound(!soundOn);
        soundOn = !soundOn;
        soundSwitch.setSelected(soundOn);
    }

    private void onAdClick() {
        if (adListener != null) {
            adListener.onAdClicked();
        }
        // Action type 2 downloads, 9 opens a deep link and 6 opens the landing page. Any other
        // type, including 0 for a null adInfo, only reaches the click report.
        int actionType = adInfo == null ? 0 : adInfo.getActionType();
        if (actionType == 2) {
            startDownload();
        } else if (actionType == 9) {
            openDeepLink();
        } else if (actionType == 6) {
            openWeb();
        }
        reportClick();
    }

    private void reportShow() {
        // Called only through notifyAdShow, so the show URLs are reported once.
        AdTrackerManager.getInstance().report(this, adInfo.getShowTrackUrls());
    }

    private void reportClick() {
        AdTrackerManager.getInstance().report(this, adInfo.getClickTrackUrls());
    }

    private void startDownload() {
        // The downloader is created lazily on the first download click and reused until onDestroy.
        // Its callbacks are forwarded to the download listener read in initAd whenever that
        // listener is non-null.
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
        // Does nothing when the ad has no deep link. Otherwise AdActionUtil gets both the deep
        // link and the landing URL.
        if (!adInfo.hasDeepLink()) {
            return;
        }
        AdActionUtil.openDeepLink(this, adInfo.getDeepLinkUrl(), adInfo.getLandingUrl());
    }

    private void openWeb() {
        // Without a landing URL no page opens. Otherwise BxmWebActivity starts with the URL under
        // the "url" extra.
        if (!adInfo.hasLandingUrl()) {
            return;
        }
        Intent intent = new Intent(this, BxmWebActivity.class);
        intent.putExtra("url", adInfo.getLandingUrl());
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Any id other than the ones below is ignored.
        int id = view.getId();
        if (id == R.id.bxm_sdk_iv_sound_switch) {
            toggleSound();
        } else if (id == R.id.bxm_sdk_video_reward_bar || id == R.id.bxm_sdk_detail_btn) {
            onAdClick();
        } else if (id == R.id.bxm_sdk_iv_clsoe) {
            // Before the reward is granted, a close tap does nothing. closeView is made visible in
            // onCompleted.
            if (rewardGranted) {
                onClose();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initAd runs first, because initWindow reads the orientation it stores.
        initAd();
        // initWindow precedes setContentView, because requestWindowFeature is accepted only before
        // content is added.
        initWindow();
        setContentView(R.layout.layout_bxm_video_paly);
        initViews();
        bindAdData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the player and then cancelling any downloader stops a download started from
        // this ad when the activity goes away.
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
        // The impression follows visibility, and notifyAdShow keeps it to one.
        notifyAdShow();
    }

    @Override
    public void onProgress(int duration, int progress) {
        // Integer division drops the fraction. A duration of 30000 with progress 29500 gives 500 /
        // 1000 = 0, so the last partial second shows 0.
        int remaining = (duration - progress) / 1000;
        showCountdown(remaining);
    }

    @Override
    public void onError(int what, int extra) {
        // The error is only passed on. rewardGranted stays false, so the close view keeps ignoring
        // taps.
        if (adListener != null) {
            adListener.onPlayError();
        }
    }

    @Override
    public void onCompleted() {
        // The listener hears playback completion and then the reward, in that order, and only when
        // it is non-null. The view changes below happen either way.
        if (adListener != null) {
            adListener.onPlayCompleted();
            adListener.onRewardVerify();
        }
        skipText.setVisibility(View.GONE);
        closeView.setVisibility(View.VISIBLE);
        soundSwitch.setVisibility(View.GONE);
        rewardGranted = true;
        // The reward bar gives way to the completion panel, which leaves the detail button as the
        // remaining click target.
        rewardBar.setVisibility(View.GONE);
        completeContainer.setVisibility(View.VISIBLE);
    }

    private void showCountdown(int remaining) {
        // This also restores the sound switch that onCompleted hides, so a progress update after
        // completion shows both views again.
        if (skipText.getVisibility() != View.VISIBLE) {
            skipText.setVisibility(View.VISIBLE);
        }
        if (soundSwitch.getVisibility() != View.VISIBLE) {
            soundSwitch.setVisibility(View.VISIBLE);
        }
        // The seconds count is turned into text by concatenation, so 11 shows as "11".
        skipText.setText(remaining + "");
    }

    @Override
    public void onBackPressed() {

    }
}
