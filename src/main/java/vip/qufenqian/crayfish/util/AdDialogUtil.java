package vip.qufenqian.crayfish.util;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

import kit.base.core.manager.LocalBroadcaster;
import vip.qfq.component.ad.QfqAdLoaderUtil;
import vip.qfq.component.ad.QfqFeedAdAdapter;
import vip.qfq.component.storage.QfqExtModel;
import vip.qfq.sdk.ad.QfqAdManager;
import vip.qfq.sdk.ad.QfqAdSdk;
import vip.qufenqian.crayfish.entities.qfq.QfqPopWindowModel;
import vip.qufenqian.networkbao.R;

/**
 * The reward popup and the ad calls of the reward flows, over the ad SDK. Every callback is called
 * exactly once.
 */
public class AdDialogUtil {

    /**
     * What the popup reports when it closes without its top button.
     */
    public static final String BTN_CLOSE = "close";

    public interface AdCallback {
        void onResult(boolean success);
    }

    public interface PopWindowListener {
        /**
         * btnData: the model's getTopBtnData() for the top button, else BTN_CLOSE.
         */
        void onClick(String btnData);
    }

    private static final Map<String, Dialog> popups = new HashMap<>();
    private static final MutableLiveData<QfqExtModel> userExt = new MutableLiveData<>();

    /**
     * Registers a screen's name with LocalBroadcaster: a send to it shows the charge reward
     * (from the url sent) in popups under that name.
     */
    public static void registerNotification(final String name) {
        LocalBroadcaster.getInstance().register(name, (context, url) -> {
            if (context instanceof Activity) {
                LocalBroadcaster.getInstance().showChargeDialog((Activity) context, name, url);
            }
        });
    }

    /**
     * Keeps the user's balance that a reward reply sent along.
     */
    public static void handleExt(QfqExtModel ext) {
        if (ext != null) {
            userExt.setValue(ext);
        }
    }

    /**
     * The user's latest balance from handleExt, for the user store.
     */
    public static LiveData<QfqExtModel> getUserExt() {
        return userExt;
    }

    /**
     * Shows the reward popup under tag (a newer popup under the same tag replaces it); the listener,
     * if any, hears the button it closed with.
     */
    public static void showPopWindow(Activity activity, String tag, final QfqPopWindowModel model, final PopWindowListener listener) {
        if (activity == null || activity.isFinishing()) {
            if (listener != null) {
                listener.onClick(BTN_CLOSE);
            }
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reward_pop_window);
        ((TextView) dialog.findViewById(R.id.popTitleTv)).setText(TextUtils.isEmpty(model.title) ? "恭喜获得" : model.title);
        TextView rewardTv = dialog.findViewById(R.id.popRewardTv);
        rewardTv.setText("+" + model.rewardCount + "金币");
        rewardTv.setVisibility(model.rewardCount > 0 ? View.VISIBLE : View.GONE);
        final String[] chosen = {BTN_CLOSE};
        Button topBtn = dialog.findViewById(R.id.popTopBtn);
        String topData = model.getTopBtnData();
        topBtn.setText(topData);
        topBtn.setVisibility(topData == null ? View.GONE : View.VISIBLE);
        topBtn.setOnClickListener(v -> {
            chosen[0] = topData;
            dialog.dismiss();
        });
        dialog.findViewById(R.id.popCloseIv).setOnClickListener(v -> dialog.dismiss());
        if (!TextUtils.isEmpty(model.adCode)) {
            QfqAdLoaderUtil.loadFeed(activity, dialog.findViewById(R.id.popAdContainer), model.adCode, new QfqFeedAdAdapter());
        }
        dialog.setOnDismissListener(d -> {
            if (tag != null && popups.get(tag) == dialog) {
                popups.remove(tag);
            }
            if (listener != null) {
                listener.onClick(chosen[0]);
            }
        });
        if (tag != null) {
            Dialog old = popups.put(tag, dialog);
            if (old != null) {
                old.dismiss();
            }
        }
        dialog.show();
    }

    /**
     * Plays the reward video of adCode: true only when the reward was earned before it closed.
     */
    public static void showRewardVideo(Activity activity, String adCode, final AdCallback callback) {
        if (activity == null || activity.isFinishing()) {
            callback.onResult(false);
            return;
        }
        final boolean[] rewarded = {false};
        QfqAdSdk.getAdManager().showRewardVideoAd(activity, adCode, new QfqAdManager.RewardVideoAdListener() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onReward() {
                rewarded[0] = true;
            }

            @Override
            public void onAdClose() {
                callback.onResult(rewarded[0]);
            }
        });
    }

    /**
     * Plays the ad that adCode names: a full-screen video for a "_full" code (true when it played
     * to its end), else the reward video (true when the reward was earned).
     */
    public static void showAd(Activity activity, String adCode, final AdCallback callback) {
        if (adCode == null || !adCode.endsWith("_full") || activity == null || activity.isFinishing()) {
            showRewardVideo(activity, adCode, callback);
            return;
        }
        final boolean[] completed = {false};
        QfqAdSdk.getAdManager().showFullScreenVideoAd(activity, adCode, new QfqAdManager.FullScreenVideoAdListener() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdComplete() {
                completed[0] = true;
            }

            @Override
            public void onAdClose() {
                callback.onResult(completed[0]);
            }
        });
    }

    /**
     * The confirm dialog of a claim: its button plays the reward video of adCode and reports as
     * showRewardVideo does; closing it reports false.
     */
    public static void confirmReward(final Activity activity, final String adCode, final AdCallback callback) {
        final QfqPopWindowModel model = new QfqPopWindowModel().setTitle("看视频领取奖励").setTopBtnText("看视频领取");
        showPopWindow(activity, null, model, btnData -> {
            if (btnData.equals(model.getTopBtnData())) {
                showRewardVideo(activity, adCode, callback);
            } else {
                callback.onResult(false);
            }
        });
    }

    /**
     * The ad dialog of kind type: its button runs onContinue; closing it does nothing.
     */
    public static void showAdDialog(Activity activity, int type, final Runnable onContinue) {
        final QfqPopWindowModel model = new QfqPopWindowModel().setTitle("看视频领金币").setTopBtnText("看视频");
        showPopWindow(activity, null, model, btnData -> {
            if (btnData.equals(model.getTopBtnData())) {
                onContinue.run();
            }
        });
    }
}
