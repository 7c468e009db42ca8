/*
 * Runs the native walking screen. It polls the Walk/Index endpoint for today's steps, step-to-coin
 * exchange, timed awards and mileage milestones, shows them in reward panels and a progress track,
 * and sends award claims. initData must run first: initViews builds the parallel arrays that every
 * later method indexes (rewardTextViews, rewardAnimations, remainingTimes, countdownTasks),
 * creates refreshTask and binds WalkingService. Each Walk/Index response queues the next poll,
 * feeds onTimeAwardCountdown, whose one-second Runnables share the base handler, and ends in
 * updateRewardButton, which points the main button at the first claimable panel. Step counts from
 * EventBus and from responses are pushed to the service binder as a "steps|coins" string.
 */
package vip.qufenqian.crayfish.function.walk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.IBinder;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import config.UrlConfig;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import kit.base.core.event.SignInCheckEvent;
import kit.base.core.event.StepCountEvent;
import kit.base.core.event.TabSwitchEvent;
import kit.base.core.event.signin.RewardSignInEvent;
import kit.base.core.manager.LocalBroadcaster;
import core.app.common.manager.StepHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import vip.qfq.component.storage.QfqExtModel;
import vip.qfq.component.util.QfqWebUtil;
import vip.qfq.sdk.ad.QfqAdSdk;
import vip.qfq.sdk.ad.inner.QfqInnerApiManager;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.entities.base.DrBaseDataModel;
import vip.qufenqian.crayfish.entities.common.MyWebConfig;
import vip.qufenqian.crayfish.entities.index.TimeAwardInfo;
import vip.qufenqian.crayfish.entities.qfq.QfqPopWindowModel;
import vip.qufenqian.crayfish.entities.walk.MileageModel;
import vip.qufenqian.crayfish.entities.walk.WalkIndexInfo;
import vip.qufenqian.crayfish.function.base_abstract.BaseDrNativeFragment;
import vip.qufenqian.crayfish.service.WalkingService;
import vip.qufenqian.crayfish.util.ToastUtil;
import vip.qufenqian.crayfish.util.ServiceStarter;
import vip.qufenqian.crayfish.util.ViewClickUtil;
import vip.qufenqian.crayfish.util.AdDialogUtil;
import vip.qufenqian.crayfish.util.DateUtils;
import vip.qufenqian.crayfish.util.DensityUtil;
import vip.qufenqian.crayfish.util.WebPageLauncher;
import vip.qufenqian.crayfish.util.PrefUtils;
import vip.qufenqian.crayfish.view.RewardDialog;
import vip.qufenqian.crayfish.view.guide.InnerGuideView;
import vip.qufenqian.networkbao.R;

/**
 * Acts as its own ServiceConnection, so the binder given to onServiceConnected becomes walkBinder,
 * and onDestroy unbinds with this same instance.
 */
public class MainWalkNativeFragment extends BaseDrNativeFragment implements ServiceConnection {
    /**
     * One self-reposting countdown Runnable per timed panel, indexed 0 to 2 like remainingTimes;
     * onDestroy removes each of them from the handler.
     */
    private Runnable[] countdownTasks;
    /**
     * Four looping bob animations, one per panel in rewardTextViews order, with durations of 4000,
     * 3800, 4200 and 3600 ms.
     */
    private Animation[] rewardAnimations;
    /**
     * Reloads Walk/Index and is non-null only after initViews; onDestroy uses it to decide whether
     * to unbind.
     */
    private Runnable refreshTask;
    /**
     * Null until onServiceConnected; sendStepsToService does nothing while it is null.
     */
    private WalkingService.WalkBinder walkBinder;

    /**
     * Today's step total, set from StepCountEvent or from StepHelper.resolveStepCount on each
     * index response; distance is derived from it at 0.0005 km per step.
     */
    private int stepCount;
    /**
     * Coins the current steps exchange for, according to the last index response; 0 when no step
     * reward is offered. It is sent to the service together with stepCount.
     */
    private int coinCount;
    /**
     * Seconds left per timed panel (0 time panel, 1 second time panel, 2 video). 0 means
     * claimable, a negative value means done for today and a positive value means counting down.
     */
    private long[] remainingTimes;
    /**
     * Info labels of the time, second time, video and step reward panels, in that order. Each
     * label's parent LinearLayout is the panel that is shown, animated and clicked.
     */
    private TextView[] rewardTextViews;
    /**
     * Its max is in steps, taken from the last mileage milestone, and its progress is stepCount.
     */
    private ProgressBar progressBar;
    // 0: index not loaded yet, 1: guide may be shown, 2: guide already shown
    private int guideStage = 0;

    /**
     * Removes every pending countdown and the refresh poll from the handler so none of them runs
     * after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            if (countdownTasks != null) {
                for (Runnable task : countdownTasks) {
                    if (task != null) {
                        handler.removeCallbacks(task);
                    }
                }
            }
            if (refreshTask != null) {
                handler.removeCallbacks(refreshTask);
            }
        }
        // initData bound the walking service.
        if (refreshTask != null && getActivity() != null) {
            getActivity().unbindService(this);
        }
    }

    /**
     * Runs on the main thread. It redraws the step views only while the fragment is attached to a
     * live activity, but forwards the count to the service either way. Any exception is discarded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final StepCountEvent e) {
        try {
            stepCount = e.steps;
            if (isAdded() && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                updateStepView();
            }
            sendStepsToService();
        } catch (Exception ex) {
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.walk_fragment_walk_native;
    }

    /**
     * The same placement key registers notifications in initData and opens the award pop windows.
     */
    @Override
    protected String getAdPlacement() {
        return "showQfqDialogManager4MainWalkNativeFragment";
    }

    /**
     * onResume and the visibility hint both try the guide, since either can be the moment the
     * fragment becomes visible after the first index load.
     */
    @Override
    public void onResume() {
        super.onResume();
        showGuideIfNeeded();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            showGuideIfNeeded();
        }
    }

    /**
     * Posts the current time and step count to Walk/Index. Both the success and the error callback
     * stop the pull-to-refresh spinner, queue the next poll and refresh the main button, so
     * polling keeps going after failures.
     */
    private void loadWalkIndex() {
        JSONObject post = new JSONObject();
        try {
            post.put("time", StepHelper.getInstance().getCurrentTime());
            // The count is sent as an absolute value, so a stored -120 goes out as 120.
            post.put("walkCount", Math.abs(stepCount));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        QfqAdSdk.qfqInnerApiManager().getQfqDataWithPath(UrlConfig.getApiBaseUrl(), "Walk/Index", post, new QfqInnerApiManager.QfqRespListener() {
            @Override
            public void onErrorResponse(String err) {
                onRefreshFinished();
                scheduleRefresh();
                ToastUtil.show(getActivity(), err);
                updateRewardButton();
            }

            @Override
            public void onResponse(JSONObject response) {
                onRefreshFinished();
                scheduleRefresh();
                try {
                    String json = response == null ? null : response.toString();
                    // A null response becomes a null string, which leads to the null-model branch
                    // below and its request-error toast.
                    final DrBaseDataModel<WalkIndexInfo> model = gson.fromJson(json, new TypeToken<DrBaseDataModel<WalkIndexInfo>>() {
                    }.getType());
                    if (model == null) {
                        ToastUtil.showRequestError(getActivity());
                        return;
                    } else {
                        if (model.status == 0 && model.model != null) {
                            final WalkIndexInfo data = model.model;
                            // Passes the server's today value and walk.count (0 when walk is
                            // absent) to StepHelper, and its result replaces the local count.
                            stepCount = StepHelper.getInstance().resolveStepCount(data.today, data.walk != null ? data.walk.count : 0);
                            // isTimeRewardEnabled returns false, so only award type 3 reaches
                            // onTimeAwardCountdown here.
                            if (data.timeaward != null) {
                                if (isTimeRewardEnabled()) {
                                    onTimeAwardCountdown(1, data.timeaward.shiduantime1);
                                    onTimeAwardCountdown(2, data.timeaward.videotime);
                                }
                                onTimeAwardCountdown(3, data.timeaward.shiduantime2);
                            }
                            View stepRewardPnl = findViewById(R.id.stepRewardPnl);
                            // A positive changecoin means steps can be exchanged. The step panel
                            // gets its label and coin text, and updateRewardAnimation with time 0
                            // makes it visible and bobbing. Otherwise the panel is hidden and its
                            // animation stopped, which updateRewardButton reads as no step reward.
                            if (data.walk != null && data.walk.changecoin > 0) {
                                rewardTextViews[3].setText("步数奖励");
                                coinCount = data.walk.changecoin;
                                TextView coinTv = stepRewardPnl.findViewById(R.id.coinTv);
                                coinTv.setText(String.valueOf(data.walk.changecoin));
                                updateRewardAnimation(3, 0);
                            } else {
                                coinCount = 0;
                                stepRewardPnl.setVisibility(View.GONE);
                                if (stepRewardPnl.getAnimation() != null) {
                                    stepRewardPnl.getAnimation().cancel();
                                    stepRewardPnl.clearAnimation();
                                }
                            }
                            // Pushes the refreshed stepCount and coinCount to the service.
                            sendStepsToService();

                            TextView walkCountTv = findViewById(R.id.stepCountTv);
                            walkCountTv.setText(String.valueOf(stepCount));
                            // The last milestone is treated as the largest: it sets the progress
                            // maximum and is the only one labelled open-ended.
                            if (data.mileage != null && !data.mileage.isEmpty()) {
                                final LinearLayout mileagePnl = findViewById(R.id.mileagePnl);
                                MileageModel max = data.mileage.get(data.mileage.size() - 1);
                                // The max is set only while it is still at or below 100, the
                                // ProgressBar default, so later responses keep the first computed
                                // maximum. For example, a last milestone of 10 km gives 10 /
                                // 0.0005 = 20000 steps.
                                if (progressBar.getMax() <= 100) {
                                    // one step counts as 0.0005 km
                                    progressBar.setMax((int) (Float.valueOf(max.mileage) / 0.0005f));
                                }
                                updateStepView();

                                // More than one child is taken to mean an earlier response already
                                // inflated the milestone views. They are then found by tag and
                                // only refreshed; otherwise they are inflated here.
                                if (mileagePnl.getChildCount() > 1) {
                                    for (int i = 0; i < data.mileage.size(); i++) {
                                        MileageModel m = data.mileage.get(i);
                                        updateMileageView(mileagePnl.findViewWithTag("mileagePnl_" + m.mileage), m);
                                    }
                                } else {
                                    int lastMileage = 0;
                                    for (int i = 0; i < data.mileage.size(); i++) {
                                        // Only the last milestone's label gets the "+" suffix.
                                        boolean hasRemain = (i == data.mileage.size() - 1);
                                        final MileageModel m = data.mileage.get(i);
                                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.walk_layout_walk_progress_part, null);
                                        // updateStepView and requestMileageAward find this view
                                        // again by "mileagePnl_" plus the integer mileage.
                                        view.setTag("mileagePnl_" + m.mileage);
                                        updateMileageView(view, m);
                                        TextView kmTv = view.findViewById(R.id.kmTv);
                                        kmTv.setText(m.mileage + (hasRemain ? "+公里" : "公里"));
                                        // The model is read from the view tag at click time, so
                                        // status changes made later by updateStepView or
                                        // requestMileageAward take effect. Status 1 asks for
                                        // confirmation and then claims, status 2 reports it was
                                        // already claimed, and status 0 does nothing.
                                        view.setOnClickListener((v) -> {
                                            MileageModel mm = (MileageModel) v.getTag(R.id.mileage_pnl_data);
                                            if (mm.status == 1) {
                                                AdDialogUtil.confirmReward(getActivity(), "mileage_reward", success -> requestMileageAward(mm.mileage));
                                            } else if (mm.status == 2) {
                                                ToastUtil.show(getActivity(), "该奖励已领过");
                                            }
                                        });
                                        // The layout weight is the gap from the previous
                                        // milestone, so segments are sized in proportion.
                                        // Milestones 1, 3 and 5 get weights 1, 2 and 2.
                                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, m.mileage - lastMileage);
                                        mileagePnl.addView(view, layoutParams);

                                        lastMileage = m.mileage;
                                    }
                                }
                            }
                        } else {
                            ToastUtil.show(getActivity(), model.message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateRewardButton();
                // The first finished load moves the guide from stage 0 to 1; a later stage 2 is
                // left unchanged.
                if (guideStage == 0) {
                    guideStage = 1;
                }
                showGuideIfNeeded();
            }
        });
    }

    /**
     * Wires every panel and link. The timed panels read remainingTimes when clicked, so they
     * follow the countdowns without rebinding.
     */
    private void bindClickListeners() {
        ViewClickUtil.setClickListener(findViewById(R.id.withdrawBtn), v -> QfqWebUtil.toWithdraw(getActivity()));
        ViewClickUtil.setClickListener(findViewById(R.id.moneyTv), v -> QfqWebUtil.toWithdraw(getActivity()));

        ViewClickUtil.setClickListener(findViewById(R.id.howTv), v -> {
            // The rules dialog is built on the first tap and reused afterwards.
            if (rulesDialog == null) {
                rulesDialog = new RewardDialog(getActivity(), R.layout.dialog_layout, R.style.QfqDialogTranslucentTheme);
                rulesDialog.setTitleText("如何使用");
                rulesDialog.getTitleView().setVisibility(View.VISIBLE);
                SpannableStringBuilder ssb = new SpannableStringBuilder("1.用户每天被本APP记录下的步数可兑换金币\n");
                ssb.append("2.每1000步可兑换100金币，每天最高可兑换20000步，步数每天24点清零，当日不兑换则失效\n");
                ssb.append("3.每日登录频次越高，时长越长，步数统计越准确，额外赠送的时段奖励也会越多\n");
                rulesDialog.getMessageView().setText(ssb);
                rulesDialog.getMessageView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                rulesDialog.getCancelButton().setVisibility(View.GONE);
                rulesDialog.getConfirmButton().setBackgroundResource(R.drawable.shape_btn_confirm);
                int padding = DensityUtil.dp2px(10);
                ((View) rulesDialog.getConfirmButton().getParent()).setPadding(padding, 0, padding, padding);
                rulesDialog.setConfirmText("我知道了");
            }
            rulesDialog.show();
        });

        ViewClickUtil.setClickListener(findViewById(R.id.videoRewardPnl), v -> {
            // The video panel is index 2. At 0 it claims after an ad confirmation; a negative
            // value shows the come-back-tomorrow toast and a positive one the not-yet toast.
            long time = remainingTimes[2];
            if (time == 0) {
                AdDialogUtil.confirmReward(getActivity(), "video_reward", success -> requestTimeAward(2, "model_default_feed", "task_reward"));
            } else {
                ToastUtil.show(getActivity(), time < 0 ? "明天再来" : "吉时未到");
            }
        });

        ViewClickUtil.setClickListener(findViewById(R.id.stepRewardPnl), v -> AdDialogUtil.confirmReward(getActivity(), "walkcount_reward", success -> requestStepAward()));

        ViewClickUtil.setClickListener(findViewById(R.id.timeRewardPnl), v -> {
            // The time panel at index 0 claims award type 1 directly, without an ad confirmation.
            long time = remainingTimes[0];
            if (time == 0) {
                requestTimeAward(1, "model_default_feed", "time_reward");
            } else {
                ToastUtil.show(getActivity(), time < 0 ? "明天再来" : "吉时未到");
            }
        });

        ViewClickUtil.setClickListener(findViewById(R.id.timeReward2Pnl), v -> {
            // The second time panel at index 1 claims award type 3, matching the mapping in
            // onTimeAwardCountdown.
            long time = remainingTimes[1];
            if (time == 0) {
                requestTimeAward(3, "model_default_feed", "time_full");
            } else {
                ToastUtil.show(getActivity(), time < 0 ? "明天再来" : "吉时未到");
            }
        });

        ViewClickUtil.setClickListener(findViewById(R.id.drawPacketPnl), v -> EventBus.getDefault().post(new TabSwitchEvent(BottomTabEnum.qfq_web_draw_packet)));
        ViewClickUtil.setClickListener(findViewById(R.id.idiomPnl), v -> EventBus.getDefault().post(new TabSwitchEvent(BottomTabEnum.qfq_web_idiom)));
        ViewClickUtil.setClickListener(findViewById(R.id.cardPnl), v -> EventBus.getDefault().post(new TabSwitchEvent(BottomTabEnum.qfq_web_scrapcard)));
        // When the app-open flag is off, the panel opens the coin miner web page instead of
        // switching tabs, matching the titles set by updateLuckyTurntableState.
        ViewClickUtil.setClickListener(findViewById(R.id.luckTurntablePnl), v -> {
            if (!QfqSdkInnerApi.getApiManager().isAppOpen()) {
                WebPageLauncher.open(getActivity(), new MyWebConfig().setUrl(UrlConfig.getWebBaseUrl() + "page/game/coinminer").setStatusBarColor("#00ffffff"));
            } else {
                EventBus.getDefault().post(new TabSwitchEvent(BottomTabEnum.qfq_web_lucky_turntable));
            }
        });
        ViewClickUtil.setClickListener(findViewById(R.id.redpacketPnl), v -> EventBus.getDefault().post(new TabSwitchEvent(BottomTabEnum.qfq_web_lucky_packet)));
    }

    /**
     * Moves a panel 6 pixels down and back. CycleInterpolator(2) fits two oscillations into each
     * duration, and the animation repeats until it is cancelled.
     */
    private TranslateAnimation createRewardAnimation(long duration, Interpolator interpolator) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 6.0f);
        animation.setDuration(duration);
        animation.setInterpolator(interpolator);
        animation.setRepeatCount(Animation.INFINITE);
        return animation;
    }

    /**
     * Each tick shows remainingTimes[index] as formatted seconds, reposts itself one second later
     * and decrements. At 0 it restores the default label, stops reposting and starts the bob.
     * Starting at 3, it shows 3, 2 and 1 over three seconds, then resets the label on the fourth
     * tick.
     */
    private Runnable createCountdownTask(int index, String defaultText) {
        return new Runnable() {
            @Override
            public void run() {
                TextView tv = rewardTextViews[index];
                if (remainingTimes[index] == 0) {
                    tv.setText(defaultText);
                    handler.removeCallbacks(this);
                    updateRewardAnimation(index, remainingTimes[index]);
                } else {
                    tv.setText(DateUtils.formatSeconds(remainingTimes[index]));
                    handler.postDelayed(this, 1000);
                    remainingTimes[index]--;
                }
                // Each tick re-checks the main button, because the label it compares may have just
                // changed back to the default.
                updateRewardButton();
            }
        };
    }

    /**
     * Sticky, so a sign-in reward posted before this fragment registered is still delivered. The
     * red dot is shown only when the app's package name matches one specific value.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardSignInEvent e) {
        try {
            if (isAdded() && getActivity() != null && getActivity().getPackageName().equals("vip.qufenqian.luckywalk")) {
                ImageView redDotIv = findViewById(R.id.signTipIv);
                if (redDotIv != null && redDotIv.getVisibility() != View.VISIBLE) {
                    redDotIv.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {}
    }

    /**
     * Returns false, so the time panel at index 0 and the video panel at index 2 are neither fed
     * countdowns by loadWalkIndex nor chosen by updateRewardButton.
     */
    private boolean isTimeRewardEnabled() {
        return false;
    }

    /**
     * Makes the panel owning rewardTextViews[type] visible. A time of 0 starts its bob unless one
     * is already attached; any other time cancels the bob, so counting-down and finished panels
     * stay visible but still.
     */
    private void updateRewardAnimation(int type, long time) {
        TextView tv = rewardTextViews[type];
        LinearLayout pnl = (LinearLayout) tv.getParent();
        pnl.setVisibility(View.VISIBLE);
        if (time == 0) {
            if (pnl.getAnimation() == null) {
                pnl.startAnimation(rewardAnimations[type]);
            }
        } else if (pnl.getAnimation() != null) {
            pnl.getAnimation().cancel();
            pnl.clearAnimation();
        }
    }

    /**
     * Chooses the first claimable panel in the order step, video, second time panel, time panel;
     * the video and time panels are skipped while isTimeRewardEnabled is false. The step panel
     * counts as claimable when it is visible, and the others when their label is back to its
     * default text.
     */
    private void updateRewardButton() {
        TextView button = findViewById(R.id.getStepRewardTv);
        if (button == null) {
            return;
        }
        int index;
        String text;
        if (((LinearLayout) rewardTextViews[3].getParent()).getVisibility() == View.VISIBLE) {
            text = "领步数奖励";
            index = 3;
        } else if (isTimeRewardEnabled() && TextUtils.equals("视频奖励", rewardTextViews[2].getText().toString())) {
            text = "领视频奖励";
            index = 2;
        } else if (TextUtils.equals("时段奖励", rewardTextViews[1].getText().toString())) {
            text = "领时段奖励";
            index = 1;
        } else if (isTimeRewardEnabled() && TextUtils.equals("时段奖励", rewardTextViews[0].getText().toString())) {
            text = "领时段奖励";
            index = 0;
        } else {
            text = "继续努力";
            index = -1;
        }
        // The chosen index is kept in the button tag, so a repeat call with the same choice leaves
        // the listener and animation as they are; a new choice replaces both.
        if (button.getTag() != null && String.valueOf(index).equals(button.getTag().toString())) {
            return;
        }
        button.setTag(index);
        button.setText(text);
        // A click is forwarded to the chosen panel's own listener through performClick, so the
        // claim rules stay in bindClickListeners.
        button.setOnClickListener((view) -> {
            if (index == -1) {
                ToastUtil.show(getActivity(), "继续努力，先玩下其他吧");
            } else {
                ((LinearLayout) rewardTextViews[index].getParent()).performClick();
            }
        });
        // The button pulses only while some panel is claimable.
        if (index == -1) {
            if (button.getAnimation() != null) {
                button.getAnimation().cancel();
                button.clearAnimation();
            }
        } else if (button.getAnimation() == null) {
            button.startAnimation(AnimationUtils.loadAnimation(getAppContext(), R.anim.ad_scale_reverse));
        }
    }

    /**
     * Shows the guide only at stage 1, while the fragment is visible and the preference flag is
     * not yet 1. The flag and stage are set before the guide is built, so later calls return
     * early.
     */
    public void showGuideIfNeeded() {
        if (guideStage != 1 || !isVisible() || getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }
        if (PrefUtils.getInt(getAppContext(), "show_walk_module_guide") == 1) {
            return;
        }
        PrefUtils.putInt(getAppContext(), "show_walk_module_guide", 1);
        guideStage = 2;
        View redpacketPnl = findViewById(R.id.redpacketPnl);
        View videoRewardPnl = findViewById(R.id.videoRewardPnl);
        // LinkedHashMap keeps insertion order: the main button first, then the video and red
        // packet panels if they are visible.
        Map<View, String> views = new LinkedHashMap<>();
        views.put(findViewById(R.id.getStepRewardTv), "每天走的步数\n都可以在这里换钱");
        if (videoRewardPnl.getVisibility() == View.VISIBLE) {
            views.put(videoRewardPnl, "看看视频也能获得奖励哦");
        }
        if (redpacketPnl.getVisibility() == View.VISIBLE) {
            views.put(redpacketPnl, "领完红包就可以去提现啦");
        }
        InnerGuideView.Builder builder = new InnerGuideView.Builder();
        builder.setBgColor(Color.argb(200, 0, 0, 0));
        builder.setContext(getActivity());
        builder.setTextMap(views);
        builder.setShape(2);
        builder.setCornerRadius(20);
        builder.setTextColor(Color.WHITE);
        builder.setDrawBorder(false);
        builder.build().show();
    }

    /**
     * Joins steps and coins with "|", so 4200 steps and 420 coins become "4200|420".
     */
    private void sendStepsToService() {
        if (walkBinder != null) {
            walkBinder.updateStepInfo(stepCount + "|" + coinCount);
        }
    }

    /**
     * Built lazily by the rules link in bindClickListeners and reused on later taps.
     */
    private RewardDialog rulesDialog;

    /**
     * Allocates the arrays that every countdown, click and response handler indexes, so it must
     * run before any of them. It ends by starting and binding WalkingService.
     */
    private void initViews() {
        boolean isCoinMining = !QfqSdkInnerApi.getApiManager().isAppOpen();
        updateLuckyTurntableState(isCoinMining);
        progressBar = findViewById(R.id.progress_bar);
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.measure(0, 0);
            swipeRefreshLayout.setRefreshing(true);
            loadWalkIndex();
        });
        final CycleInterpolator interpolator = new CycleInterpolator(2);
        rewardTextViews = new TextView[]{findViewById(R.id.timeRewardPnl).findViewById(R.id.infoTv), findViewById(R.id.timeReward2Pnl).findViewById(R.id.infoTv),
                findViewById(R.id.videoRewardPnl).findViewById(R.id.infoTv), findViewById(R.id.stepRewardPnl).findViewById(R.id.infoTv)};
        rewardAnimations = new Animation[]{createRewardAnimation(4000, interpolator), createRewardAnimation(3800, interpolator), createRewardAnimation(4200, interpolator), createRewardAnimation(3600, interpolator)};
        // Only three slots, for the timed panels; the step panel at rewardTextViews index 3 has no
        // countdown.
        remainingTimes = new long[]{0, 0, 0};
        countdownTasks = new Runnable[]{createCountdownTask(0, "时段奖励"), createCountdownTask(1, "时段奖励"), createCountdownTask(2, "视频奖励")};
        ImageView manIv = findViewById(R.id.walkManIv);
        // The walker image's drawable is cast to AnimationDrawable and started so its frames loop.
        AnimationDrawable drawable = (AnimationDrawable) manIv.getDrawable();
        drawable.start();

        refreshTask = () -> loadWalkIndex();
        ViewClickUtil.setClickListener(findViewById(R.id.signTipIv), (view) -> EventBus.getDefault().post(new SignInCheckEvent()));
        Intent intent = new Intent(getActivity(), WalkingService.class);
        ServiceStarter.start(getActivity(), intent);
        // Binding delivers the binder to onServiceConnected; onDestroy unbinds.
        getActivity().bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Polls every two minutes (120000 ms), counted from the last response.
     */
    private void scheduleRefresh() {
        handler.removeCallbacks(refreshTask);
        // Remove first so repeated responses never leave more than one poll queued, and queue
        // none once the fragment is gone.
        if (isAdded()) handler.postDelayed(refreshTask, 2 * 60 * 1000);
    }

    /**
     * Converts steps at 0.0005 km each and formats with "###.#": 8000 steps show "4" and 8200 show
     * "4.1".
     */
    private void updateStepView() {
        float km = stepCount * 0.0005f;
        TextView walkCountTv = findViewById(R.id.stepCountTv);
        walkCountTv.setText(String.valueOf(stepCount));
        TextView currKmTv = findViewById(R.id.currKmTv);
        currKmTv.setText(new DecimalFormat("###.#").format(new BigDecimal(km)));
        // The marker moves while the steps are within the max or the bar is not yet full, so it
        // stops once both have been passed.
        if (stepCount <= progressBar.getMax() || progressBar.getProgress() < progressBar.getMax()) {
            int maxWidth = progressBar.getWidth();
            // Before layout the bar's width is 0, so the screen width minus 38dp stands in for it.
            if (maxWidth == 0) {
                maxWidth = DensityUtil.getScreenWidth(getAppContext()) - DensityUtil.dp2px(38);
            }
            // The marker's x is the step fraction times the width minus 5dp. For example, 5000 of
            // 20000 steps on a 1000 px bar gives 250 px minus 5dp.
            float currX = Float.valueOf(stepCount) / Float.valueOf(progressBar.getMax()) * maxWidth - DensityUtil.dp2px(5);
            // Clamps the marker to 16dp before the bar's end.
            if (currX > progressBar.getX() + maxWidth) {
                currX = progressBar.getX() + maxWidth - DensityUtil.dp2px(16);
            }
            findViewById(R.id.manWalkProgressPnl).setX(currX);
            progressBar.setProgress(stepCount);
        }

        View mileagePnl = findViewById(R.id.mileagePnl);
        // Truncates km to a whole number to find the milestone with exactly that mileage, so 2.7
        // km looks up "mileagePnl_2". Only that milestone moves from status 0 to claimable status
        // 1.
        View currKmView = mileagePnl.findViewWithTag("mileagePnl_" + (int) km);
        if (currKmView != null) {
            MileageModel mm = (MileageModel) currKmView.getTag(R.id.mileage_pnl_data);
            if (mm.status == 0) {
                mm.status = 1;
                updateMileageView(currKmView, mm);
            }
        }
    }

    @Override
    public void onRefreshRequested() {
        loadWalkIndex();
    }

    /**
     * The cash equivalent is shown only when the app-open flag is on, which is the same flag that
     * picks coin-miner mode in initViews.
     */
    @Override
    protected void onUserExtUpdated(QfqExtModel ext) {
        boolean isCoinMining = !QfqSdkInnerApi.getApiManager().isAppOpen();
        TextView moneyTv = findViewById(R.id.moneyTv);
        moneyTv.setText(ext.getCoin() + "金币" + (isCoinMining ? "" : ("≈" + ext.getCash() + "元")));
    }

    /**
     * Order matters: initViews creates the arrays and views that the listeners and the first
     * loadWalkIndex response depend on.
     */
    @Override
    public void initData() {
        AdDialogUtil.registerNotification(getAdPlacement());
        initViews();
        bindClickListeners();
        loadWalkIndex();
    }

    /**
     * Syncs a panel with a server countdown. A positive diff restarts the ticker only if the panel
     * was not counting or has drifted by more than 3 seconds, so frequent refreshes leave it
     * running. With 100 seconds left, a diff of 102 is ignored and a diff of 110 restarts at 110.
     * Zero or a negative diff stops the ticker and is stored as is. Unknown types map to -1 and
     * are ignored.
     */
    @Override
    protected void onTimeAwardCountdown(int type, long diff) {
        // award types 1, 3 and 2 map to panel indices 0, 1 and 2
        int index = 1 == type ? 0 : (3 == type ? 1 : (2 == type ? 2 : -1));
        // A negative diff shows the come-back-tomorrow text, otherwise the panel's default text; a
        // running ticker replaces it on its first tick.
        String text = diff < 0 ? "明天再来" : (index == 2 ? "视频奖励" : "时段奖励");
        if (index != -1) {
            if (diff > 0) {
                if (remainingTimes[index] <= 0 || Math.abs(diff - remainingTimes[index]) > 3) {
                    handler.removeCallbacks(countdownTasks[index]);
                    remainingTimes[index] = diff;
                    handler.post(countdownTasks[index]);
                }
            } else {
                handler.removeCallbacks(countdownTasks[index]);
                remainingTimes[index] = diff;
            }
            rewardTextViews[index].setText(text);
            updateRewardAnimation(index, diff);
            updateRewardButton();
        }
    }

    /**
     * Claims the step exchange. On success it hides the step panel, fills a missing coin amount
     * from the panel's coin text, and when result is set offers a pop window whose top button can
     * lead to a multiplied reward.
     */
    private void requestStepAward() {
        QfqAdSdk.qfqInnerApiManager().getQfqDataWithPath(UrlConfig.getApiBaseUrl(), "Walk/WalkAward", null, new QfqInnerApiManager.QfqRespListener() {
            @Override
            public void onErrorResponse(String err) {
                ToastUtil.show(getActivity(), err);
                updateRewardButton();
            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    String json = response == null ? "" : response.toString();
                    if (TextUtils.isEmpty(json)) {
                        return;
                    }
                    DrBaseDataModel<TimeAwardInfo> model = gson.fromJson(json, new TypeToken<DrBaseDataModel<TimeAwardInfo>>() {
                    }.getType());
                    if (model == null) {
                        return;
                    }
                    final TimeAwardInfo data = model.model;
                    if (model.status == 0 && data != null) {
                        View rewardPnl = findViewById(R.id.stepRewardPnl);
                        rewardPnl.setVisibility(View.GONE);
                        if (rewardPnl.getAnimation() != null) {
                            rewardPnl.getAnimation().cancel();
                            rewardPnl.clearAnimation();
                        }
                        if (data.coin == 0) {
                            // A coin value of 0 falls back to the number shown in the panel;
                            // non-numeric text throws and ends in the catch.
                            data.coin = Integer.valueOf(((TextView) rewardPnl.findViewById(R.id.coinTv)).getText().toString());
                        }
                        if (data.result) {
                            final QfqPopWindowModel dialogModel = new QfqPopWindowModel().setAdCode("model_default_feed").setRewardCount(data.coin).setTopBtnMultiple(data.multiple);
                            AdDialogUtil.showPopWindow(getActivity(), getAdPlacement(), dialogModel, btnData -> {
                                // Only the top button continues; after a confirmed ad, the
                                // multiplied reward is requested with the returned code and
                                // multiple.
                                if (!btnData.equals(dialogModel.getTopBtnData())) {
                                    return;
                                }
                                AdDialogUtil.confirmReward(getActivity(), "walkcount_reward", success -> {
                                    if (success) {
                                        LocalBroadcaster.getInstance().requestMultipleReward(getActivity(), getAdPlacement(), UrlConfig.getApiBaseUrl(), data.code, data.multiple);
                                    }
                                });
                            });
                            updateRewardButton();
                        }
                    }

                    // The server message is toasted for every parsed response, whether or not the
                    // claim succeeded.
                    ToastUtil.show(getAppContext(), model.message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateRewardButton();
            }
        });
    }

    /**
     * Claims a milestone by integer mileage. On success the view tagged with that mileage moves to
     * status 2, its coin text fills a missing amount, and the same multiplied-reward pop window
     * follows. The server message is toasted only on a non-zero status or a missing model.
     */
    private void requestMileageAward(int mileage) {
        JSONObject post = new JSONObject();
        try {
            post.put("mileage", mileage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        QfqAdSdk.qfqInnerApiManager().getQfqDataWithPath(UrlConfig.getApiBaseUrl(), "Walk/MileageAward", post, new QfqInnerApiManager.QfqRespListener() {
            @Override
            public void onErrorResponse(String err) {
                ToastUtil.show(getActivity(), err);
                updateRewardButton();
            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    String json = response == null ? "" : response.toString();
                    if (TextUtils.isEmpty(json)) {
                        return;
                    }
                    final DrBaseDataModel<TimeAwardInfo> model = gson.fromJson(json, new TypeToken<DrBaseDataModel<TimeAwardInfo>>() {
                    }.getType());
                    if (model == null) {
                        return;
                    }
                    final TimeAwardInfo data = model.model;
                    if (model.status == 0 && data != null) {
                        if (data.result) {
                            final View mileagePnl = findViewById(R.id.mileagePnl);
                            final View currKmView = mileagePnl.findViewWithTag("mileagePnl_" + mileage);
                            if (currKmView != null) {
                                MileageModel mm = (MileageModel) currKmView.getTag(R.id.mileage_pnl_data);
                                mm.status = 2;
                                updateMileageView(currKmView, mm);
                                if (data.coin == 0) {
                                    // Uses the milestone's displayed coin text when the server
                                    // returns 0 coins.
                                    data.coin = Integer.valueOf(((TextView) currKmView.findViewById(R.id.rewardTv)).getText().toString());
                                }
                            }
                            final QfqPopWindowModel dialogModel = new QfqPopWindowModel().setAdCode("model_default_feed").setRewardCount(data.coin).setTopBtnMultiple(data.multiple);
                            AdDialogUtil.showPopWindow(getActivity(), getAdPlacement(), dialogModel, btnData -> {
                                if (!btnData.equals(dialogModel.getTopBtnData())) {
                                    return;
                                }
                                AdDialogUtil.confirmReward(getActivity(), "mileage_reward", success -> {
                                    if (success) {
                                        LocalBroadcaster.getInstance().requestMultipleReward(getActivity(), getAdPlacement(), UrlConfig.getApiBaseUrl(), data.code, data.multiple);
                                    }
                                });
                            });
                        }
                    } else {
                        ToastUtil.show(getAppContext(), model.message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateRewardButton();
            }
        });
    }

    /**
     * Keeps the binder and pushes the current counts right away, so the service does not wait for
     * the next step event or index response.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        walkBinder = (WalkingService.WalkBinder) binder;
        sendStepsToService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Stores the model on the view under mileage_pnl_data, where the click handler and
     * updateStepView read it back. Status 0 shows the normal badge, 1 the selected badge with a
     * pulse, and 2 the selected badge with the check mark.
     */
    private void updateMileageView(View view, MileageModel m) {
        view.setTag(R.id.mileage_pnl_data, m);
        TextView rewardTv = view.findViewById(R.id.rewardTv);
        rewardTv.setText(String.valueOf(m.coin));
        rewardTv.setBackgroundResource(m.status == 0 ? R.drawable.iv_current_km_normal : R.drawable.walk_iv_current_km_selected);
        View checkIv = view.findViewById(R.id.walkKmCheckedIv);
        checkIv.setVisibility(m.status == 2 ? View.VISIBLE : View.GONE);
        if (m.status == 1) {
            if (rewardTv.getAnimation() == null) {
                rewardTv.startAnimation(AnimationUtils.loadAnimation(getAppContext(), R.anim.ad_scale_reverse));
            }
        } else if (rewardTv.getAnimation() != null) {
            rewardTv.getAnimation().cancel();
            rewardTv.clearAnimation();
        }
    }

    /**
     * In coin-miner mode it hides the money, withdraw, red packet and card entries and relabels
     * the turntable panel; otherwise it shows them with the turntable texts.
     */
    private void updateLuckyTurntableState(boolean isCoinMiner) {
        findViewById(R.id.withdrawBtn).setVisibility(isCoinMiner ? View.GONE : View.VISIBLE);
        findViewById(R.id.redpacketPnl).setVisibility(isCoinMiner ? View.GONE : View.VISIBLE);
        findViewById(R.id.cardPnl).setVisibility(isCoinMiner ? View.GONE : View.VISIBLE);
        findViewById(R.id.moneyTv).setVisibility(isCoinMiner ? View.GONE : View.VISIBLE);
        findViewById(R.id.moneyIv).setVisibility(isCoinMiner ? View.GONE : View.VISIBLE);

        findViewById(R.id.withdrawBtn).setVisibility(isCoinMiner ? View.GONE : View.VISIBLE);

        ((TextView) findViewById(R.id.luckTurntableTitleTv)).setText(isCoinMiner ? "金币矿工" : "幸运大转盘");
        ((TextView) findViewById(R.id.luckTurntableDescTv)).setText(isCoinMiner ? "金币挖不停" : "20000金币抽不停");
        ((TextView) findViewById(R.id.luckTurntableDoTv)).setText(isCoinMiner ? "挖一挖" : "试手气 >");
    }
}
