/*
 * Stand-in for the company's ad/user SDK ad manager (returned by QfqAdSdk.getAdManager(), not served): splash ads
 * are placeholders (QfqSplashAdLoader); reward and full-screen video ads are shown with the Bxm video ad screens
 * (BxmRewardVideoAdActivity / BxmFullVideoAdActivity) through the Bxm stand-ins, with a placeholder ad.
 */
package vip.qfq.sdk.ad;

import android.app.Activity;
import android.util.Log;

import com.bianxianmao.sdk.model.AdInfo;
import com.zennerix.sdk.ad.advance.fullvideo.BxmFullScreenVideoAd;
import com.zennerix.sdk.ad.advance.rewardvideo.BxmRewardVideoAd;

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

    QfqAdManager() {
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
     * A plain ad with no video, icon, tracking or click action: the player placeholder runs its clock to 15 s.
     */
    private static AdInfo placeholderAd() {
        AdInfo info = new AdInfo();
        info.setTitle("视频广告");
        info.setDescription("广告播放完毕");
        info.setButtonText("了解详情");
        info.setVideoDuration(VIDEO_MILLIS);
        return info;
    }
}
