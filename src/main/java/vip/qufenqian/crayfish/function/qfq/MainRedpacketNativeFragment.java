/*
 * Drives a red-packet home screen: it loads an index from the server and uses it to set up a shake
 * countdown, banner images, two timed reward buttons, a find-the-packet shuffle game and a timed
 * coin carve-up panel. Timing runs through three Runnables posted on the shared handler: a
 * per-second shake countdown, a per-second carve-up countdown and one swap step of the shuffle,
 * and onDestroy removes all three. A ShakeDetector calls requestShake, which only sends once the
 * shake countdown has gone below zero, and a win leads to a reward popup with an optional reward
 * video. The shuffle game is gated by readyToShuffle and canOpenRedpacket, and resetRedpackets
 * returns it to its start state after an open request or a miss. initData must run first, because
 * initViews creates the Runnables and animations that the other methods use.
 */
package vip.qufenqian.crayfish.function.qfq;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import api.ApiClient;
import config.UrlConfig;

import java.util.HashMap;
import java.util.Random;

import kit.base.core.event.TabSwitchEvent;
import kit.base.core.manager.LocalBroadcaster;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import vip.qfq.component.storage.QfqExtModel;
import vip.qfq.component.util.QfqWebUtil;
import vip.qfq.sdk.ad.QfqAdSdk;
import vip.qfq.sdk.ad.inner.QfqInnerApiManager;
import vip.qfq.sdk.ad.inner.QfqInnerEventUtil;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.entities.base.DrBaseDataModel;
import vip.qufenqian.crayfish.entities.common.MyWebConfig;
import vip.qufenqian.crayfish.entities.qfq.QfqPopWindowModel;
import vip.qufenqian.crayfish.entities.redpacket.BannerModel;
import vip.qufenqian.crayfish.entities.redpacket.ClockinModel;
import vip.qufenqian.crayfish.entities.redpacket.FindHongBaoModel;
import vip.qufenqian.crayfish.entities.redpacket.RedpacketIndexModel;
import vip.qufenqian.crayfish.entities.redpacket.RedpacketMultipleModel;
import vip.qufenqian.crayfish.function.base_abstract.BaseDrNativeFragment;
import vip.qufenqian.crayfish.util.AdDialogUtil;
import vip.qufenqian.crayfish.util.ApiCallback;
import vip.qufenqian.crayfish.util.DateUtils;
import vip.qufenqian.crayfish.util.ImageLoadUtil;
import vip.qufenqian.crayfish.util.JsonMapUtil;
import vip.qufenqian.crayfish.util.ShakeDetector;
import vip.qufenqian.crayfish.util.ToastUtil;
import vip.qufenqian.crayfish.util.ViewClickUtil;
import vip.qufenqian.crayfish.util.WebPageLauncher;
import vip.qufenqian.crayfish.view.RedPacketRainView;
import vip.qufenqian.networkbao.R;

/**
 * The handler, gson and swipeRefreshLayout used throughout are not declared here and come from
 * BaseDrNativeFragment, which also calls the overridden hooks below.
 */
public class MainRedpacketNativeFragment
extends BaseDrNativeFragment {

    /**
     * Seconds left before a shake may be sent. The countdown runnable lowers it each second, so it
     * goes below zero once the shake label appears. The value -99 marks a shake request in flight,
     * and 300 is the fallback when a shake response brings no new value.
     */
    private long shakeSeconds = 300L;
    private TextView shakeTv;
    /**
     * Starts true, so the first time the fragment becomes visible the index loads. The carve-up
     * clicks set it again, so returning from that page reloads the index.
     */
    private boolean needRefresh = true;
    /**
     * True when the server sent no find-packet data or flagged it as stopped; it blocks both the
     * find button and the packet clicks.
     */
    private boolean isLimitReached = false;
     /**
      * Swap count for one round, set by startShuffle to a value from 5 to 20.
      */
     int shakeCount;
    /**
     * Duration in milliseconds of each swap animation: 3000 split across shakeCount swaps.
     */
    private long shuffleDelay;
    /**
     * Seconds until the carve-up check-in closes, lowered by carveupCountdownRunnable.
     */
    private long carveupSeconds;
    private ImageView redpacketIv1;
    private ImageView redpacketIv2;
    private ImageView redpacketIv3;
    TextView findRedpacketTv;
    private ShakeDetector shakeDetector;
    private Animation shakeAnim;
    private Vibrator vibrator;
    /**
     * Finds so far as last reported by the server. It sets the shuffle speed, and when the next
     * find would be a multiple of six a reward video plays first.
     */
    private int findHongbaoCount;
    private Animation translateAnim;
    private Animation translateAnimReverse;
    private Runnable shakeCountdownRunnable;
    private Runnable carveupCountdownRunnable;
    Runnable shuffleRunnable;
    /**
     * The three packet views in their current on-screen order: slot i holds the view now shown at
     * position i. Swaps exchange entries as well as moving the views, and resetRedpackets restores
     * the original order.
     */
    ImageView[] redpacketViews = new ImageView[3];
    /**
     * True when a press may start a new round; startShuffle clears it and resetRedpackets sets it.
     */
    private boolean readyToShuffle = false;
    /**
     * Allows a single packet to be opened; onRedpacketClick clears it as soon as one opens.
     */
    boolean canOpenRedpacket = false;

    /**
     * Misses closed without the top button; the miss popup compares it against 5.
     */
    private int failCount = 0;
    /**
     * Last swapped pair as "a,b". The shuffle rejects a pair whose two indices both appear here,
     * so the same two slots are never swapped twice in a row. It starts with no pair recorded, so
     * the first swap is unrestricted.
     */
    private String shuffleRecord = "";

    /**
     * Loads the two slide animations used by the reward buttons and the rotation used on the shake
     * icon; setRewardVisible and startShakeAnim rely on these being set.
     */
    private void loadAnimations() {
        translateAnim = AnimationUtils.loadAnimation(getAppContext(), R.anim.ad_translate_reverse);
        translateAnimReverse = AnimationUtils.loadAnimation(getAppContext(), R.anim.ad_translate_reverse2);
        shakeAnim = AnimationUtils.loadAnimation(getAppContext(), R.anim.home_shake_rotate);
    }

    /**
     * Starts the rotation only when none is running, so the repeated calls from the countdown and
     * the shake responses do not restart it.
     */
    private void startShakeAnim() {
        ImageView imageView = findViewById(R.id.shakeIv);
        if (imageView != null && imageView.getAnimation() == null) {
            imageView.startAnimation(this.shakeAnim);
        }
    }

    /**
     * Cancels and clears the rotation, leaving the icon still while shaking is locked.
     */
    private void stopShakeAnim() {
        ImageView imageView = findViewById(R.id.shakeIv);
        if (imageView.getAnimation() != null) {
            imageView.getAnimation().cancel();
            imageView.clearAnimation();
        }
    }

    /**
     * Creates the fragment with an empty argument bundle; nothing in this class reads arguments.
     */
    public static MainRedpacketNativeFragment newInstance() {
        Bundle bundle = new Bundle();
        MainRedpacketNativeFragment fragment = new MainRedpacketNativeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Hides the withdraw button while the SDK reports the app as not open; onUserExtUpdated uses
     * the same flag to hide the cash amount.
     */
    private void updateWithdrawButton() {
        boolean appClosed = !QfqSdkInnerApi.getApiManager().isAppOpen();
        this.findViewById(R.id.withdrawBtn).setVisibility(appClosed ? View.GONE : View.VISIBLE);
    }

    /**
     * Turns on pull-to-refresh: each pull shows the spinner and reloads the index, and loadIndex
     * calls onRefreshFinished on both its error path and its success path.
     */
    @Override
    protected void initSwipeRefresh() {
        super.initSwipeRefresh();
        this.swipeRefreshLayout.setEnabled(true);
        this.swipeRefreshLayout.setOnRefreshListener(() -> {
            MainRedpacketNativeFragment.this.swipeRefreshLayout.measure(0, 0);
            MainRedpacketNativeFragment.this.swipeRefreshLayout.setRefreshing(true);
            MainRedpacketNativeFragment.this.loadIndex();
        });
    }

    /**
     * 销毁的时候清掉
     */
    @Override
    public void onDestroy() {
        // Stops shake sensing and removes every pending Runnable from the shared handler, so no
        // countdown or swap runs against a destroyed view. Any exception is dropped so that
        // super.onDestroy still runs.
        try {
            if (shakeDetector != null) {
                shakeDetector.stop();
            }

            if(this.shuffleRunnable != null && this.handler != null) {
                this.handler.removeCallbacks(this.shuffleRunnable);
            }

            if(this.shakeCountdownRunnable != null && this.handler != null) {
                this.handler.removeCallbacks(this.shakeCountdownRunnable);
            }

            if(this.carveupCountdownRunnable != null && this.handler != null) {
                this.handler.removeCallbacks(this.carveupCountdownRunnable);
            }
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    /**
     * Showing the fragment again, such as on a tab switch, reloads the index if needRefresh is set
     * and restarts shake sensing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.refreshIfVisible();
    }

    /**
     * Stops shake sensing while paused; onResume restarts it through refreshIfVisible.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.shakeDetector != null) {
            this.shakeDetector.stop();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        this.refreshIfVisible();
    }

    /**
     * Asks the server to open the coin packet. The body is an empty JSON object signed by the SDK
     * and flattened into request parameters. On a JSONException the error is printed and the
     * request still goes out with whatever parameters were added.
     */
    private void requestOpenRedpacket() {
        HashMap<String, String> requestParams = new HashMap<>();

        try {
            JSONObject object = new JSONObject();
            JSONObject data = new JSONObject(QfqInnerEventUtil.sign(object.toString()));
            requestParams.putAll(JsonMapUtil.toMap(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().getService().getRedpacketMultiple(requestParams).enqueue(new ApiCallback<DrBaseDataModel<RedpacketMultipleModel>>() {
            // Every outcome resets the board (raw response, success or failure), so a new round
            // can always start afterwards.
            @Override
            protected void onRawResponse(Response<DrBaseDataModel<RedpacketMultipleModel>> response) {
                MainRedpacketNativeFragment.this.resetRedpackets();
                super.onRawResponse(response);
            }

            @Override
            protected void onSuccess(Response<DrBaseDataModel<RedpacketMultipleModel>> response) {
                // The reset runs before the limit check, so the limit text written below replaces
                // the start label that the reset puts back.
                MainRedpacketNativeFragment.this.resetRedpackets();
                if (response.body() == null) {
                    return;
                }

                RedpacketMultipleModel data = response.body().model;
                if (response.body().status == 0 && data != null) {
                    // Missing find-packet data counts as reaching the limit, the same rule
                    // loadIndex uses.
                    MainRedpacketNativeFragment.this.isLimitReached = data.findhongbao == null ||  data.findhongbao.isstop;
                    if (MainRedpacketNativeFragment.this.isLimitReached) {
                        ((ImageView)MainRedpacketNativeFragment.this.findViewById(R.id.findRedpacketAnimIv)).setImageResource(R.drawable.home_find_redpacket_btn_dark);
                        ((TextView)MainRedpacketNativeFragment.this.findViewById(R.id.findRedpacketTv)).setText("今日次数已达上限");
                    }

                    if (data.findhongbao != null) {
                        MainRedpacketNativeFragment.this.findHongbaoCount = data.findhongbao.findhongbaocount;
                    }

                    // A positive multiple opens a reward popup. Its top button plays a reward
                    // video, and only if the video succeeds is the multiplied reward requested,
                    // using the code from this response.
                    if (data.multiple > 0) {
                        QfqPopWindowModel model = new QfqPopWindowModel().setAdCode("findRedpacket_do_feed").setRewardCount(data.coin).setTopBtnMultiple(data.multiple);
                        AdDialogUtil.showPopWindow(MainRedpacketNativeFragment.this.getActivity(),
                                MainRedpacketNativeFragment.this.getAdPlacement(),
                                model, (result) -> {
                            if (result.equals(model.getTopBtnData())) {
                                AdDialogUtil.showRewardVideo(MainRedpacketNativeFragment.this.getActivity(), "findRedpacket_do_reward", (success) -> {
                                    if (success) {
                                        LocalBroadcaster.getInstance().requestMultipleReward(MainRedpacketNativeFragment.this.getActivity(),
                                                MainRedpacketNativeFragment.this.getAdPlacement(),
                                                UrlConfig.getApiBaseUrl(),
                                                data.code,
                                                data.multiple);
                                    }

                                });
                            }

                        });
                    }
                } else if (!TextUtils.isEmpty(response.body().message)) {
                    ToastUtil.show(MainRedpacketNativeFragment.this.getAppContext(), response.body().message);
                }

            }

            @Override
            public void onFailure(Call<DrBaseDataModel<RedpacketMultipleModel>> call, Throwable t) {
                MainRedpacketNativeFragment.this.resetRedpackets();
                super.onFailure(call, t);
            }
        });
    }

    /**
     * Called from the shake listener. The guard lets a request through only when the countdown is
     * below zero and no request is in flight. Setting -99 at once makes any further shakes during
     * the request do nothing.
     */
    private void requestShake() {
        if (this.shakeSeconds < 0L && this.shakeSeconds != -99L) {
            this.shakeSeconds = -99L;
            QfqAdSdk.qfqInnerApiManager().getQfqDataWithPath(UrlConfig.getApiBaseUrl(), "Shake", null, new QfqInnerApiManager.QfqRespListener() {
                @Override
                public void onErrorResponse(String message) {
                    // Setting -1 reopens the guard, so the next shake can retry.
                    MainRedpacketNativeFragment.this.shakeSeconds = -1L;
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtil.show(MainRedpacketNativeFragment.this.getAppContext(), message);
                    }

                }

                @Override
                public void onResponse(JSONObject object) {
                    try {
                        // A value still at -99 means nothing changed it during the call. Setting
                        // 300 restarts the wait at the default length, and a win below replaces it
                        // with the server's value.
                        if (MainRedpacketNativeFragment.this.shakeSeconds == -99L) {
                            MainRedpacketNativeFragment.this.shakeSeconds = 300L;
                        }

                        String data = object != null ? object.toString() : null;
                        if (TextUtils.isEmpty(data)) {
                            return;
                        }
                        // The listener hands back a JSONObject, so it is turned back into text and
                        // parsed with the shared gson into the same model that the open request
                        // uses.
                        DrBaseDataModel<RedpacketMultipleModel> response = MainRedpacketNativeFragment.this.gson.fromJson(data, (new TypeToken<DrBaseDataModel<RedpacketMultipleModel>>() {}).getType());
                        if (response == null) {
                            return;
                        }
                        final RedPacketRainView redPacketRainView = findViewById(R.id.redpacketRainPnl);
                        final RedpacketMultipleModel model = response.model;
                        if (response.status == 0 && model != null) {
                            // On a win the phone vibrates for one second and the rain view plays.
                            // One second later the reward popup opens, with the same
                            // video-for-multiple path as the find game.
                            if (model.result) {
                                MainRedpacketNativeFragment.this.vibrator.vibrate(1000L);
                                MainRedpacketNativeFragment.this.shakeSeconds = model.second;
                                redPacketRainView.setVisibility(View.VISIBLE);
                                redPacketRainView.startRain();
                                AdDialogUtil.handleExt(model.ext);
                                MainRedpacketNativeFragment.this.handler.postDelayed(() -> {
                                    final QfqPopWindowModel popModel = (new QfqPopWindowModel())
                                            .setAdCode("shakeRedpacket_do_feed")
                                            .setRewardCount(model.money)
                                            .setTopBtnMultiple(model.multiple);
                                    AdDialogUtil.showPopWindow(MainRedpacketNativeFragment.this.getActivity(),
                                            MainRedpacketNativeFragment.this.getAdPlacement(),
                                            popModel, (result) -> {
                                        if (result.equals(popModel.getTopBtnData())) {
                                            AdDialogUtil.showRewardVideo(MainRedpacketNativeFragment.this.getActivity(), "shakeRedpacket_do_reward", (success) -> {
                                                if (success) {
                                                    LocalBroadcaster.getInstance().requestMultipleReward(MainRedpacketNativeFragment.this.getActivity(),
                                                            MainRedpacketNativeFragment.this.getAdPlacement(),
                                                            UrlConfig.getApiBaseUrl(),
                                                            model.code,
                                                            model.multiple);
                                                }

                                            });
                                        }

                                    });
                                }, 1000L);
                            }
                        } else if (!TextUtils.isEmpty(response.message)) {
                            ToastUtil.show(MainRedpacketNativeFragment.this.getAppContext(), response.message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block also runs on the early returns and after a caught
                        // exception, so the icon and the countdown match the new shakeSeconds. For
                        // example, a win with second 600 stops the icon and the label counts down
                        // from 600.
                        if (MainRedpacketNativeFragment.this.shakeSeconds < 0L) {
                            MainRedpacketNativeFragment.this.startShakeAnim();
                        } else {
                            MainRedpacketNativeFragment.this.stopShakeAnim();
                        }

                        // Removing before posting keeps a single countdown chain running.
                        MainRedpacketNativeFragment.this.handler.removeCallbacks(MainRedpacketNativeFragment.this.shakeCountdownRunnable);
                        MainRedpacketNativeFragment.this.handler.post(MainRedpacketNativeFragment.this.shakeCountdownRunnable);
                    }

                }
            });
        }
    }

    /**
     * Returns the game to its start state: original slot order, the middle slot showing the coin
     * and the others empty, and readyToShuffle set.
     */
    private void resetRedpackets() {
        this.canOpenRedpacket = false;
        this.findRedpacketTv.setText("开始找红包");
        this.findRedpacketTv.setBackgroundResource(R.drawable.home_find_redpacket_btn);
        // Restores slot order, so index 1 is again redpacketIv2, the view that onRedpacketClick
        // treats as the coin.
        this.redpacketViews = new ImageView[]{this.redpacketIv1, this.redpacketIv2, this.redpacketIv3};

        for(int i = 0; i < this.redpacketViews.length; ++i) {
            ImageView imageView = this.redpacketViews[i];
            if (imageView.getAnimation() != null) {
                imageView.getAnimation().cancel();
                imageView.clearAnimation();
            }

            // An empty tag does not equal "clickable", so no packet can be opened until something
            // tags it again. The translation reset on the next line undoes the swap offsets, which
            // are applied to the parent layouts and not to the images.
            imageView.setTag("");
            ((LinearLayout)imageView.getParent()).setTranslationX(0.0F);
            imageView.setImageResource(i == 1 ? R.drawable.home_find_redpacket_coin_open9 : R.drawable.home_find_redpacket_empty_open9);
        }

        this.readyToShuffle = true;
    }

    /**
     * Loads the index and applies it to each section. The response is skipped if it is empty or if
     * the activity is gone or finishing. Exceptions from parsing and view updates are printed and
     * swallowed, which leaves the rest of the screen as it was.
     */
    private void loadIndex() {
        QfqAdSdk.qfqInnerApiManager().getQfqDataWithPath(UrlConfig.getApiBaseUrl(), "Index", null, new QfqInnerApiManager.QfqRespListener() {
            @Override
            public void onErrorResponse(String message) {
                MainRedpacketNativeFragment.this.onRefreshFinished();
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.show(MainRedpacketNativeFragment.this.getAppContext(), message);
                }

            }

            @Override
            public void onResponse(JSONObject object) {
                MainRedpacketNativeFragment.this.onRefreshFinished();

                try {
                    String data = object != null ? object.toString() : null;
                    // onRefreshFinished has already run above, so the spinner stops even when the
                    // response is skipped here.
                    if (TextUtils.isEmpty(data) || MainRedpacketNativeFragment.this.getActivity() == null || MainRedpacketNativeFragment.this.getActivity().isDestroyed() || MainRedpacketNativeFragment.this.getActivity().isFinishing()) {
                        return;
                    }

                    DrBaseDataModel<RedpacketIndexModel> response = MainRedpacketNativeFragment.this.gson.fromJson(data, (new TypeToken<DrBaseDataModel<RedpacketIndexModel>>() {}).getType());
                    if (response == null) {
                        return;
                    }

                    if (response.status == 0) {
                        RedpacketIndexModel model = response.model;
                        MainRedpacketNativeFragment.this.shakeTv.setVisibility(model.shake != null ? View.VISIBLE : View.GONE);
                        BannerModel advert;
                        BannerModel floatAdvert;
                        if (model.shake != null) {
                            // A non-negative server value replaces the local countdown only when
                            // the two differ by more than 3 seconds, so small drift does not
                            // restart the timer. With a local value of 120, a server value of 118
                            // is ignored and a server value of 100 resets it to 100. A negative
                            // value means shaking is available now: the countdown stops and the
                            // icon rotates.
                            if (model.shake.second >= 0L) {
                                if (Math.abs(model.shake.second - MainRedpacketNativeFragment.this.shakeSeconds) > 3L) {
                                    MainRedpacketNativeFragment.this.stopShakeAnim();
                                    MainRedpacketNativeFragment.this.handler.removeCallbacks(MainRedpacketNativeFragment.this.shakeCountdownRunnable);
                                    MainRedpacketNativeFragment.this.shakeSeconds = model.shake.second;
                                    MainRedpacketNativeFragment.this.handler.post(MainRedpacketNativeFragment.this.shakeCountdownRunnable);
                                }
                            } else {
                                MainRedpacketNativeFragment.this.shakeSeconds = model.shake.second;
                                MainRedpacketNativeFragment.this.handler.removeCallbacks(MainRedpacketNativeFragment.this.shakeCountdownRunnable);
                                MainRedpacketNativeFragment.this.shakeTv.setText("摇红包");
                                MainRedpacketNativeFragment.this.startShakeAnim();
                            }
                        } else {
                            // No shake data stops both the countdown and the icon; shakeTv was
                            // already hidden above.
                            MainRedpacketNativeFragment.this.handler.removeCallbacks(MainRedpacketNativeFragment.this.shakeCountdownRunnable);
                            MainRedpacketNativeFragment.this.stopShakeAnim();
                        }

                        // Only the first banner of each list is used. A missing or empty list
                        // leaves the previous image and click handler in place.
                        advert = model.adbanner != null && model.adbanner.size() > 0 ? model.adbanner.get(0) : null;
                        if (advert != null) {
                            ImageView imageView = findViewById(R.id.middleAdvertIv);
                            ImageLoadUtil.loadImage(MainRedpacketNativeFragment.this.getActivity(), advert.pic, imageView);
                            imageView.setOnClickListener((v) -> WebPageLauncher.open(MainRedpacketNativeFragment.this.getActivity(), (new MyWebConfig())
                                    .setUrl(advert.url)
                                    .setStatusBarColor("#00ffffff")));
                        }

                        floatAdvert = model.adfloat != null && model.adfloat.size() > 0 ? model.adfloat.get(0) : null;
                        if (floatAdvert != null) {
                            ImageView imageView = findViewById(R.id.floatAdvertIv);
                            ImageLoadUtil.loadImage(MainRedpacketNativeFragment.this.getActivity(), floatAdvert.pic, imageView);
                            imageView.setOnClickListener((v) -> WebPageLauncher.open(MainRedpacketNativeFragment.this.getActivity(), (new MyWebConfig())
                                    .setUrl(floatAdvert.url)
                                    .setStatusBarColor("#00ffffff")));
                        }

                        // Type 2 is the video reward button and type 1 the sign-in one, matching
                        // setRewardVisible; with no user data both are hidden.
                        MainRedpacketNativeFragment.this.setRewardVisible(2, model.user != null ? model.user.shipin : false);
                        MainRedpacketNativeFragment.this.setRewardVisible(1, model.user != null ? model.user.shiduan : false);
                        if (model.activity != null) {
                            ((TextView)MainRedpacketNativeFragment.this.findViewById(R.id.infoTv1)).setText(model.activity.t1);
                            ((TextView)MainRedpacketNativeFragment.this.findViewById(R.id.infoTv2)).setText(model.activity.t2);
                            // The pulse animation on the open button is cleared and started again
                            // on every load.
                            View openRedpacketBtn = MainRedpacketNativeFragment.this.findViewById(R.id.openRedpacketBtn);
                            openRedpacketBtn.clearAnimation();
                            openRedpacketBtn.startAnimation(AnimationUtils.loadAnimation(MainRedpacketNativeFragment.this.getAppContext(), R.anim.ad_scale_reverse));
                            // A t3 link that does not start with http is joined to the web base
                            // after one leading slash is dropped: "/game/random/list" becomes base
                            // plus "game/random/list". Because that contains game/random/list, it
                            // switches to the lucky-packet tab instead of opening a page. Other
                            // links open in the app's own web page with a single-space title, a
                            // red bar for joined links and a black bar for full ones.
                            android.view.View.OnClickListener openListener = (v) -> {
                                String url = model.activity.t3;
                                boolean isCustomUrl = !url.startsWith("http");
                                if (isCustomUrl) {
                                    url = UrlConfig.getWebBaseUrl() + (url.startsWith("/") ? url.substring(1) : url);
                                }

                                String title = isCustomUrl && url.contains("game/random/list") ? "手气红包" : " ";
                                if ("手气红包".equals(title)) {
                                    EventBus.getDefault().post(new TabSwitchEvent(BottomTabEnum.qfq_web_lucky_packet));
                                } else {
                                    WebPageLauncher.open(MainRedpacketNativeFragment.this.getActivity(), (new MyWebConfig()).setTitle(title)
                                            .setUrl(url)
                                            .setStatusBarColor(isCustomUrl ? "#FC4C3F" : "#000000")
                                            .setUsedSelfActivity());
                                }

                            };
                            // The background image and the button share one listener, so both lead
                            // to the same page.
                            MainRedpacketNativeFragment.this.findViewById(R.id.redpacketBgIv).setOnClickListener(openListener);
                            openRedpacketBtn.setOnClickListener(openListener);
                        }

                        FindHongBaoModel findHongbao = model.user != null ? model.user.findhongbao : null;
                        boolean findHongbaoValid = findHongbao != null;

                        // The panel, its separator and its title are rebuilt only when the panel's
                        // visibility has to change, not on every load.
                        if (MainRedpacketNativeFragment.this.findViewById(R.id.findRedpacketPnl).getVisibility() != (findHongbaoValid ? View.VISIBLE : View.GONE)) {
                            MainRedpacketNativeFragment.this.findViewById(R.id.findRedpacketPnl).setVisibility(findHongbaoValid ? View.VISIBLE : View.GONE);
                            MainRedpacketNativeFragment.this.findViewById(vip.qfq.sdk.R.id.line1).setVisibility(View.GONE);
                            MainRedpacketNativeFragment.this.findViewById(R.id.findRedpacketBtn).setVisibility(findHongbaoValid ? View.VISIBLE : View.GONE);
                            SpannableStringBuilder findRedpacketTitleSpanStr = new SpannableStringBuilder("找红包开百万大奖");
                            // The colour covers from the fifth character to the end of the
                            // title.
                            findRedpacketTitleSpanStr.setSpan(new ForegroundColorSpan(MainRedpacketNativeFragment.this.getResources().getColor(R.color.color_red_ef4436)), 4, findRedpacketTitleSpanStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            ((TextView)MainRedpacketNativeFragment.this.findViewById(R.id.findRedpacketTitleTv)).setText(findRedpacketTitleSpanStr);
                        }

                        // Recomputed on every load, so server data that lifts the limit re-enables
                        // the find button.
                        MainRedpacketNativeFragment.this.isLimitReached = findHongbao == null || findHongbao.isstop;
                        if (findHongbaoValid) {
                            MainRedpacketNativeFragment.this.findHongbaoCount = findHongbao.findhongbaocount;
                        }

                        // The start label is restored only if the label currently shows the limit
                        // text, so the label of a running round is not overwritten.
                        TextView findRedpacketTv = findViewById(R.id.findRedpacketTv);
                        if (MainRedpacketNativeFragment.this.isLimitReached) {
                            ((ImageView)MainRedpacketNativeFragment.this.findViewById(R.id.findRedpacketAnimIv)).setImageResource(R.drawable.home_find_redpacket_btn_dark);
                            findRedpacketTv.setText("今日次数已达上限");
                        } else if ("今日次数已达上限".equals(findRedpacketTv.getText().toString())) {
                            ((ImageView)MainRedpacketNativeFragment.this.findViewById(R.id.findRedpacketAnimIv)).setImageResource(R.drawable.home_find_redpacket_btn);
                            findRedpacketTv.setText("开始找红包");
                        }


                        // The carve-up countdown is removed first, so a reload never leaves two
                        // chains running.
                        boolean carveupValid = model.clockin != null && !model.clockin.isEmpty();
                        MainRedpacketNativeFragment.this.handler.removeCallbacks(MainRedpacketNativeFragment.this.carveupCountdownRunnable);
                        if (carveupValid) {
                            ClockinModel clockinModel = model.clockin.get(0);
                            // Each digit of totalcoin gets its own tile. For example, 123456 makes
                            // six tiles, and the money text divides by 10000 to show about
                            // 12.3456.
                            char[] chars = String.valueOf(clockinModel.totalcoin).toCharArray();
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            LinearLayout carveupTotalCoinPnl = findViewById(R.id.carveupTotalCoinPnl);
                            carveupTotalCoinPnl.removeAllViews();

                            for(int i = 0; i < chars.length; ++i) {
                                TextView textView = new TextView(MainRedpacketNativeFragment.this.getActivity());
                                textView.setText(String.valueOf(chars[i]));
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.0F);
                                textView.setTextColor(MainRedpacketNativeFragment.this.getResources().getColor(R.color.color_white_ffffff));
                                textView.setGravity(Gravity.CENTER);
                                textView.setBackgroundResource(R.drawable.home_carveup_money_item_bg);
                                carveupTotalCoinPnl.addView(textView, params);
                            }

                            ((TextView)MainRedpacketNativeFragment.this.findViewById(R.id.carveupMoneyTv)).setText("本场可分 ≈ " + clockinModel.totalcoin / 10000.0F + "元");
                            TextView carveupBtnTv = findViewById(R.id.carveupBtnTv);
                            // A status other than 2 or 3 shows the join label. Otherwise, more
                            // than 1800 seconds left shows the joined label with characters 11 to
                            // 15 of time, the HH:mm part of a yyyy-MM-dd HH:mm:ss string. The
                            // countdown is posted in both of these cases, and it only displays
                            // during the last 1800 seconds.
                            if (clockinModel.status != 2 && clockinModel.status != 3) {
                                carveupBtnTv.setText("参加瓜分金币");
                            } else {
                                if (clockinModel.finishsecond > 1800L) {
                                    carveupBtnTv.setText("已参加, 打卡时间" + (!TextUtils.isEmpty(clockinModel.time) && clockinModel.time.length() >= 16 ? clockinModel.time.substring(11, 16) : ""));
                                }

                                MainRedpacketNativeFragment.this.carveupSeconds = clockinModel.finishsecond;
                                MainRedpacketNativeFragment.this.handler.post(MainRedpacketNativeFragment.this.carveupCountdownRunnable);
                            }

                            SpannableStringBuilder carveupTitleSpanStr = new SpannableStringBuilder("瓜分千万金币立即提现");
                            // Colours the third through sixth characters, since the end index 6 is
                            // exclusive.
                            carveupTitleSpanStr.setSpan(new ForegroundColorSpan(MainRedpacketNativeFragment.this.getResources().getColor(R.color.color_red_ef4436)), 2, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            ((TextView)MainRedpacketNativeFragment.this.findViewById(R.id.carveupTitleTv)).setText(carveupTitleSpanStr);
                        }

                        MainRedpacketNativeFragment.this.findViewById(R.id.carveupPnl).setVisibility(carveupValid ? View.VISIBLE : View.GONE);
                        // The separator shows only when both the carve-up panel and the find panel
                        // are shown.
                        MainRedpacketNativeFragment.this.findViewById(R.id.line2).setVisibility(carveupValid && findHongbaoValid ? View.VISIBLE : View.GONE);
                    } else if (!TextUtils.isEmpty(response.message)) {
                        ToastUtil.show(MainRedpacketNativeFragment.this.getAppContext(), response.message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Shows the coin count and appends the cash amount only while the app is open; for example, a
     * coin value of 5000 and a cash value of 0.5 give "5000≈0.5元".
     */
    @Override
    protected void onUserExtUpdated(QfqExtModel model) {
        ((TextView)this.findViewById(R.id.moneyTv)).setText(model.getCoin() + (!QfqSdkInnerApi.getApiManager().isAppOpen() ? "" : "≈" + model.getCash() + "元"));
    }

    private void bindClickListeners() {
        ViewClickUtil.setClickListener(this.shakeTv, (v) -> ToastUtil.show(getAppContext(), "摇晃手机抢红包"));
        ViewClickUtil.setClickListener(this.findViewById(R.id.withdrawBtn), (v) -> QfqWebUtil.toWithdraw(getActivity()));
        ViewClickUtil.setClickListener(this.findViewById(R.id.moneyPnl), (v) -> QfqWebUtil.toWithdraw(getActivity()));
        // The video reward requests its timed award (type 2) only after a successful video, while
        // the sign-in award (type 1) is requested directly on click.
        ViewClickUtil.setClickListener(this.findViewById(R.id.videoRewardTv), (v) -> AdDialogUtil.showRewardVideo(getActivity(), "task_reward", (result) -> {
            if (result) {
                requestTimeAward(2, "default_feed", "task_reward");
            }

        }));
        ViewClickUtil.setClickListener(this.findViewById(R.id.signRewardTv), (v) -> requestTimeAward(1, "timespan_feed", "timespan_reward"));
        // Both carve-up clicks open the punch page and set needRefresh, so the index reloads on
        // return and picks up the new status.
        ViewClickUtil.setClickListener(this.findViewById(R.id.carveupBtnTv), (v) -> {
            MainRedpacketNativeFragment.this.needRefresh = true;

            WebPageLauncher.open(MainRedpacketNativeFragment.this.getActivity(),
                    (new MyWebConfig()).setUrl(UrlConfig.getWebBaseUrl() + "punch/index")
                            .setStatusBarColor("#3b6ee3")
                            .setUsedSelfActivity());
        });
        ViewClickUtil.setClickListener(this.findViewById(R.id.carveupPnl), (v) -> {
            MainRedpacketNativeFragment.this.needRefresh = true;
            WebPageLauncher.open(MainRedpacketNativeFragment.this.getActivity(),
                    (new MyWebConfig()).setUrl(UrlConfig.getWebBaseUrl() + "punch/index")
                            .setStatusBarColor("#3b6ee3")
                            .setUsedSelfActivity());
        });
        // Ignored while a round is running. When findHongbaoCount plus one is a multiple of six,
        // the count is raised and a reward video plays first, and the round then starts whatever
        // the video result. For example, a count of 5 gives (5+1)%6 == 0, so the video plays and
        // the count becomes 6.
        ViewClickUtil.setClickListener(this.findViewById(R.id.findRedpacketBtn), (v) -> {
            if (MainRedpacketNativeFragment.this.isLimitReached) {
                ToastUtil.show(getAppContext(), "今日次数已达上限");
            } else {
                if (MainRedpacketNativeFragment.this.readyToShuffle) {
                    if ((MainRedpacketNativeFragment.this.findHongbaoCount + 1) % 6 == 0) {
                        ++MainRedpacketNativeFragment.this.findHongbaoCount;
                        AdDialogUtil.showRewardVideo(MainRedpacketNativeFragment.this.getActivity(), "findRedpacket_more_reward", (result) -> MainRedpacketNativeFragment.this.startShuffle());
                    } else {
                        MainRedpacketNativeFragment.this.startShuffle();
                    }
                }

            }
        });
        // Only redpacketIv2, the middle view, is passed as the coin; the two outer views are
        // empty.
        ViewClickUtil.setClickListener(this.redpacketIv1, (v) -> {
            MainRedpacketNativeFragment.this.onRedpacketClick(MainRedpacketNativeFragment.this.redpacketIv1, false);
        });
        ViewClickUtil.setClickListener(this.redpacketIv2, (v) -> {
            MainRedpacketNativeFragment.this.onRedpacketClick(MainRedpacketNativeFragment.this.redpacketIv2, true);
        });
        ViewClickUtil.setClickListener(this.redpacketIv3, (v) -> {
            MainRedpacketNativeFragment.this.onRedpacketClick(MainRedpacketNativeFragment.this.redpacketIv3, false);
        });
        ViewClickUtil.setClickListener(this.findViewById(R.id.coinminerTv), (v) ->
                WebPageLauncher.open(MainRedpacketNativeFragment.this.getActivity(), (new MyWebConfig())
                        .setUrl(UrlConfig.getWebBaseUrl() + "page/game/coinminer")
                        .setStatusBarColor("#00ffffff")));
    }

    /**
     * Marks a view as unopenable and stops its animation, without touching its image or its
     * position.
     */
    private void resetRedpacketView(ImageView imageView) {
        imageView.setTag("false");
        if (imageView.getAnimation() != null) {
            imageView.getAnimation().cancel();
            imageView.clearAnimation();
        }

    }

    private void initRunnables() {
        // Each tick shows the remaining time and re-posts itself a second later; at zero or below
        // it shows the shake label and starts the icon instead. The decrement runs on both paths,
        // so from 1 the ticks show 1, then the label, and leave -1, the value requestShake waits
        // for.
        this.shakeCountdownRunnable = () -> {
            if (MainRedpacketNativeFragment.this.shakeSeconds <= 0L) {
                MainRedpacketNativeFragment.this.shakeTv.setText("摇红包");
                MainRedpacketNativeFragment.this.handler.removeCallbacks(MainRedpacketNativeFragment.this.shakeCountdownRunnable);
                MainRedpacketNativeFragment.this.startShakeAnim();
            } else {
                MainRedpacketNativeFragment.this.shakeTv.setText(DateUtils.formatSeconds(MainRedpacketNativeFragment.this.shakeSeconds));
                MainRedpacketNativeFragment.this.handler.postDelayed(MainRedpacketNativeFragment.this.shakeCountdownRunnable, 1000L);
            }

            MainRedpacketNativeFragment.this.shakeSeconds--;
        };
        // Counts down only during the last 1800 seconds: above that, a tick does nothing and is
        // not re-posted, so display waits for the next index load. Below zero it resets the label
        // and reloads the index. From 0, the tick shows 0, re-posts itself and leaves -1, so the
        // next tick reloads.
        this.carveupCountdownRunnable = () -> {
            if (MainRedpacketNativeFragment.this.carveupSeconds < 0L) {
                ((TextView)MainRedpacketNativeFragment.this.findViewById(R.id.carveupBtnTv)).setText("参加瓜分金币");
                MainRedpacketNativeFragment.this.loadIndex();
                MainRedpacketNativeFragment.this.handler.removeCallbacks(MainRedpacketNativeFragment.this.carveupCountdownRunnable);
            } else if (MainRedpacketNativeFragment.this.carveupSeconds <= 1800L) {
                ((TextView)MainRedpacketNativeFragment.this.findViewById(R.id.carveupBtnTv)).setText("打卡剩余时间" + DateUtils.formatSeconds(MainRedpacketNativeFragment.this.carveupSeconds));
                MainRedpacketNativeFragment.this.handler.postDelayed(MainRedpacketNativeFragment.this.carveupCountdownRunnable, 1000L);
            }

            MainRedpacketNativeFragment.this.carveupSeconds--;
        };
        // One swap step: it picks two different slots and rejects the pair just swapped. It
        // exchanges their entries so the slot order stays true, then slides both parent layouts
        // across the gap between them for shuffleDelay ms. With three slots another pair always
        // exists, so the loop can end. The end listener receives this fragment.
        this.shuffleRunnable = () -> {
            int index1 = (new Random()).nextInt(MainRedpacketNativeFragment.this.redpacketViews.length);

            int index2;
            do {
                index2 = (new Random()).nextInt(MainRedpacketNativeFragment.this.redpacketViews.length);
            } while(index1 == index2 || MainRedpacketNativeFragment.this.shuffleRecord.contains(String.valueOf(index1)) &&  MainRedpacketNativeFragment.this.shuffleRecord.contains(String.valueOf(index2)));

            MainRedpacketNativeFragment.this.shuffleRecord = index1 + "," + index2;
            ImageView temp = MainRedpacketNativeFragment.this.redpacketViews[index1];
            ImageView another = MainRedpacketNativeFragment.this.redpacketViews[index2];
            LinearLayout linearLayout1 = (LinearLayout)temp.getParent();
            LinearLayout linearLayout2 = (LinearLayout)another.getParent();
            MainRedpacketNativeFragment.this.redpacketViews[index1] = another;
            MainRedpacketNativeFragment.this.redpacketViews[index2] = temp;
            float x1 = linearLayout1.getTranslationX();
            float x2 = linearLayout2.getTranslationX();
            // getX includes the current translation, so the offset is the present distance between
            // the two slots. The view from the lower slot moves right and the other moves left.
            float offset = Math.abs(linearLayout2.getX() - linearLayout1.getX());
            boolean isRight = index2 > index1;
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(ObjectAnimator.ofFloat(linearLayout1, "translationX", new float[]{x1, x1 + (isRight ? offset : -offset)}).setDuration(MainRedpacketNativeFragment.this.shuffleDelay), ObjectAnimator.ofFloat(linearLayout2, "translationX", new float[]{x2, x2 + (isRight ? -offset : offset)}).setDuration(MainRedpacketNativeFragment.this.shuffleDelay));
            animatorSet.addListener(new RedpacketAnimationEndListener(MainRedpacketNativeFragment.this));
            animatorSet.start();
        };
    }

    /**
     * Looks up the views and sets the side banners and tab links. It then runs initSwipeRefresh,
     * loadAnimations and initRunnables before marking the game ready, so those Runnables and
     * animations exist before initData posts anything.
     */
    private void initViews() {
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        shakeTv = findViewById(R.id.shakeTv);
        redpacketIv1 = findViewById(R.id.findRedpacketIv1);
        redpacketIv2 = findViewById(R.id.findRedpacketIv2);
        redpacketIv3 = findViewById(R.id.findRedpacketIv3);
        findRedpacketTv = findViewById(R.id.findRedpacketTv);
        //红包抽奖
        if ("vip.qufenqian.redpacket".equals(getAppContext().getPackageName())) {
            // The draw bubble shows only when the package name matches; tapping it switches to the
            // draw-packet tab, as the left banner does.
            ImageView view = findViewById(R.id.drawPacketIv);
            ImageLoadUtil.loadDrawable(getAppContext(), view, R.drawable.home_draw_redpacket_bubble);
            view.setVisibility(View.VISIBLE);
            ViewClickUtil.setClickListener(view, (v) -> {
                EventBus.getDefault().post(new TabSwitchEvent(BottomTabEnum.qfq_web_draw_packet));
            });
        }

        //两侧幻灯片

        ImageView leftBanner = findViewById(R.id.bannnerLeft);
        ImageView rightBanner = findViewById(R.id.bannnerRight);

        ImageLoadUtil.loadResource(getActivity(), R.drawable.redpacket_banner_main_newyear_draw_repacket, leftBanner);
        ImageLoadUtil.loadResource(getActivity(), R.drawable.redpacket_banner_main_newyear_walk, rightBanner);

        ViewClickUtil.setClickListener(leftBanner, (v) -> {
            EventBus.getDefault().post(new TabSwitchEvent(BottomTabEnum.qfq_web_draw_packet));

        });

        ViewClickUtil.setClickListener(rightBanner, (v) -> {
            EventBus.getDefault().post(new TabSwitchEvent(BottomTabEnum.qfq_web_walk));
        });

        //免费提现
        updateWithdrawButton();
        initSwipeRefresh();
        loadAnimations();
        initRunnables();
        //开始找红包
        redpacketViews = new ImageView[]{redpacketIv1, redpacketIv2, redpacketIv3};
        readyToShuffle = true;

        //开红包动画
        ImageView view = findViewById(R.id.openRedpacketAnimIv);
        ImageLoadUtil.loadResource(getActivity(), R.drawable.redpacket_anim_main_newyear_open, view);

    }

    /**
     * Called on resume and on visibility changes. isVisible is false for a hidden fragment, so a
     * hidden tab neither reloads nor listens for shakes.
     */
    private void refreshIfVisible() {
        if (this.isVisible()) {
            if (this.needRefresh) {
                this.needRefresh = false;
                this.loadIndex();
            }

            if (this.shakeDetector != null) {
                this.shakeDetector.start();
            }
        }

    }

    @Override
    public void onRefreshRequested() {
        this.loadIndex();
    }

    @Override
    public void initData() {
        // Order matters here: initViews creates the Runnables and animations, so the shake
        // countdown can only be posted after it. The countdown starts from the initial 300 seconds
        // until loadIndex syncs it. The detector is created once and asks for a shake only while
        // the fragment is visible.
        AdDialogUtil.registerNotification(this.getAdPlacement());
        initViews();
        bindClickListeners();
        this.handler.post(this.shakeCountdownRunnable);

        if (this.shakeDetector == null) {
            this.shakeDetector = new ShakeDetector(this.getAppContext());
            this.shakeDetector.setOnShakeListener(() -> {
                if (MainRedpacketNativeFragment.this.isVisible()) {
                    MainRedpacketNativeFragment.this.requestShake();
                }
            });
        }

        this.shakeDetector.start();
    }

    @Override
    protected void onTimeAwardCountdown(int type, long seconds) {
        this.setRewardVisible(type, false);
    }

    /**
     * Types other than 1 and 2 are ignored. A shown button gets its slide animation only when none
     * is running, and hiding a button cancels its animation.
     */
    private void setRewardVisible(int type, boolean visible) {
        TextView rewardTv = null;
        if (type == 2) {
            rewardTv = findViewById(R.id.videoRewardTv);
        } else if (type == 1) {
            rewardTv = findViewById(R.id.signRewardTv);
        }

        if (rewardTv != null) {
            rewardTv.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                if (rewardTv.getAnimation() == null) {
                    rewardTv.startAnimation(type == 2 ? this.translateAnim : this.translateAnimReverse);
                }
            } else if (rewardTv.getAnimation() != null) {
                rewardTv.getAnimation().cancel();
                rewardTv.clearAnimation();
            }
        }

    }

    /**
     * Starts a round only when ready: it locks the board, plays the closing animations and posts
     * the first swap after 500 ms. The swap count grows by one for every three finds and stops at
     * 20. For example, a count of 0 gives 5 swaps of 600 ms, 30 gives 15 of 200 ms, and 45 or more
     * gives 20 of 150 ms, about 3 s in all.
     */
    private void startShuffle() {
        if (readyToShuffle) {
            readyToShuffle = false;
            canOpenRedpacket = false;
            findRedpacketTv.setText("红包准备中..");
            findRedpacketTv.setBackgroundResource(R.drawable.home_find_redpacket_btn_dark);
            shakeCount = findHongbaoCount > 45 ? 20 : 5 + findHongbaoCount / 3;
            shuffleDelay = 3000 / shakeCount;

            for(int i = 0; i < redpacketViews.length; ++i) {
                // Slot 1 gets the coin closing animation and the outer slots get the empty one.
                redpacketViews[i].setImageResource(i == 1 ? R.drawable.redpacket_shape_find_redpacket_coin_close_anim : R.drawable.redpacket_shape_find_redpacket_empty_close_anim);
                ((AnimationDrawable)redpacketViews[i].getDrawable()).start();
            }

            handler.postDelayed(shuffleRunnable, 500L);
        }

    }

    /**
     * A press on a packet starts a round when the board is ready. Otherwise it opens the packet
     * only if opening is allowed and the view's tag is "clickable". canOpenRedpacket is cleared
     * first, so a second tap cannot open another packet.
     */
    private void onRedpacketClick(final ImageView imageView, final boolean isCoin) {
        if (isLimitReached) {
            ToastUtil.show(getAppContext(), "今日次数已达上限");
            return;
        }
        if (readyToShuffle) {
            startShuffle();
        } else if (canOpenRedpacket && "clickable".equals(imageView.getTag())) {
            canOpenRedpacket = false;
            imageView.setImageResource(isCoin ? R.drawable.redpacket_shape_find_redpacket_coin_open_anim : R.drawable.redpacket_shape_find_redpacket_empty_open_anim);
            ((AnimationDrawable) imageView.getDrawable()).start();
            // Opening the coin packet requests the reward 400 ms later and marks all three views
            // unopenable.
            if (isCoin) {
                handler.postDelayed(() -> {
                    requestOpenRedpacket();
                }, 400L);

                for (int i = 0; i < redpacketViews.length; ++i) {
                    resetRedpacketView(redpacketViews[i]);
                }
            } else {
                // A miss marks only this view, so the coin view keeps its tag and performClick can
                // open it once canOpenRedpacket is set again.
                resetRedpacketView(imageView);
                handler.postDelayed(() -> {
                    QfqPopWindowModel model = new QfqPopWindowModel().setTitle("很遗憾没选中!")
                            .setAdCode("findRedpacket_do_feed").setTopBtnText("我要作弊");
                    // The top button plays a video and then opens the coin packet, whatever the
                    // video result. Otherwise, with failCount at 5 the same video path runs; below
                    // 5 the count rises and the board resets.
                    AdDialogUtil.showPopWindow(getActivity(), getAdPlacement(), model, (result) -> {
                        if (result.equals(model.getTopBtnData())) {
                            AdDialogUtil.showRewardVideo(getActivity(), "findRedpacket_do_reward", (success) -> {
                                failCount = 0;
                                canOpenRedpacket = true;
                                redpacketIv2.performClick();
                            });
                        } else if (failCount == 5) {
                            // after five misses in a row the coin packet is offered through a reward video
                            AdDialogUtil.showRewardVideo(getActivity(), "findRedpacket_do_reward", (success) -> {
                                failCount = 0;
                                canOpenRedpacket = true;
                                redpacketIv2.performClick();
                            });
                            failCount = 0;
                        } else {
                            ++failCount;
                            resetRedpackets();
                        }
                    });
                }, 500L);
            }

        }

    }

    /**
     * Placement key shared by registerNotification in initData and by every popup in this
     * fragment.
     */
    @Override
    protected String getAdPlacement() {
        return "showQfqDialogManager4MainRedpacketNativeFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.redpacket_fragment_main_newyear;
    }
}
