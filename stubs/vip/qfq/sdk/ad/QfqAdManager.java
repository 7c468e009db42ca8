/*
 * Stand-in for the company's ad/user SDK ad manager (returned by QfqAdSdk.getAdManager(), not served): splash ads
 * are placeholders (QfqSplashAdLoader); reward and full-screen video ads are shown with the Bxm video ad screens
 * (BxmRewardVideoAdActivity / BxmFullVideoAdActivity) through the Bxm stand-ins, with a placeholder landing-page
 * ad whose page is on the app's server (UrlConfig); without an active network the splash ad fails; a feed
 * ad is a plain placeholder view put in the caller's container, closed by a tap.
 */
package vip.qfq.sdk.ad;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bianxianmao.sdk.model.AdInfo;
import com.zennerix.sdk.ad.advance.fullvideo.BxmFullScreenVideoAd;
import com.zennerix.sdk.ad.advance.rewardvideo.BxmRewardVideoAd;

import config.UrlConfig;

import vip.qfq.sdk.ad.model.QfqAdSlot;

public class QfqAdManager {
    private static final String TAG = "QfqAdManager";
    private static final int VIDEO_MILLIS = 15000;

    public interface RewardVideoAdListener {
        void onAdShow();

        /**
         * The video played to its end: the reward is granted.
         */
        void onReward();

        void onAdClose();
    }

    public interface FullScreenVideoAdListener {
        void onAdShow();

        void onAdComplete();

        void onAdClose();
    }

    public interface FeedAdListener {
        void onAdShow();

        void onAdClose();
    }

    QfqAdManager() {
    }

    /**
     * Puts the feed ad of adCode into the container (replacing what it held), widthPx wide (0 or less: the
     * container's width), and reports the show; a tap on it (its text ends in a close mark) removes it and
     * reports the close.
     */
    public void showFeedAd(Activity activity, String adCode, int widthPx, final ViewGroup container, final FeedAdListener listener) {
        Log.d(TAG, "showFeedAd:" + adCode);
        final TextView placeholder = new TextView(activity);
        placeholder.setText("信息流广告  ✕");
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.parseColor("#FF607D8B"));
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setMinHeight((int) (activity.getResources().getDisplayMetrics().density * 80));
        placeholder.setOnClickListener(v -> {
            container.removeView(placeholder);
            listener.onAdClose();
        });
        container.removeAllViews();
        container.addView(placeholder, new ViewGroup.LayoutParams(widthPx > 0 ? widthPx : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        listener.onAdShow();
    }

    public QfqSplashAdLoader createSplashAdLoader(QfqAdSlot adSlot, Activity activity) {
        return new QfqSplashAdLoader(adSlot, activity);
    }

    public QfqSplashAdLoader createBackupSplashAdLoader(QfqAdSlot adSlot, String backupChannel, Activity activity) {
        return new QfqSplashAdLoader(adSlot, activity);
    }

    public void showRewardVideoAd(Activity activity, String adCode, final RewardVideoAdListener listener) {
        Log.d(TAG, "showRewardVideoAd:" + adCode);
        BxmRewardVideoAd ad = new BxmRewardVideoAd(activity, placeholderAd());
        ad.setRewardVideoInteractionListener(new BxmRewardVideoAd.RewardVideoInteractionListener() {
            @Override
            public void onAdShow() {
                listener.onAdShow();
            }

            @Override
            public void onAdClose() {
                listener.onAdClose();
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onPlayError() {
            }

            @Override
            public void onPlayCompleted() {
            }

            @Override
            public void onRewardVerify() {
                listener.onReward();
            }
        });
        ad.show();
    }

    public void showFullScreenVideoAd(Activity activity, String adCode, final FullScreenVideoAdListener listener) {
        Log.d(TAG, "showFullScreenVideoAd:" + adCode);
        BxmFullScreenVideoAd ad = new BxmFullScreenVideoAd(activity, placeholderAd());
        ad.setFullScreenVideoAdInteractionListener(new BxmFullScreenVideoAd.FullVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                listener.onAdShow();
            }

            @Override
            public void onAdClose() {
                listener.onAdClose();
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onSkippedVideo() {
            }

            @Override
            public void onPlayComplete() {
                listener.onAdComplete();
            }
        });
        ad.show();
    }

    /**
     * A plain landing-page ad with no video, icon or tracking: the player placeholder runs its clock to 15 s; a tap
     * opens its page, an address on the app's server.
     */
    private static AdInfo placeholderAd() {
        AdInfo info = new AdInfo();
        info.setTitle("视频广告");
        info.setDescription("广告播放完毕");
        info.setButtonText("了解详情");
        info.setVideoDuration(VIDEO_MILLIS);
        info.setActionType(6);
        info.setLandingUrl(UrlConfig.getWebBaseUrl() + "ad/landing");
        return info;
    }
}
