/*
 * Runs a timed "signal enhancement" screen made of animations only. A counter climbs from 0 to a
 * random score of 95 to 99 over 5.6 s, while seven checklist rows built in code spin and are
 * marked done one every 800 ms. When the counter ends, the final score is shown. Two seconds later
 * finishRunnable posts the reward event and closes the screen. A back press also posts the reward,
 * and postRewardOnce keeps it to at most one post. onDestroy cancels the animator and any pending
 * runnables.
 */
package vip.qufenqian.crayfish.function.netflow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import kit.base.core.event.RewardEvent;

import org.greenrobot.eventbus.EventBus;

import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.util.DensityUtil;
import vip.qufenqian.netflowlibrary.R;

public class NetflowFakeEnhancedSignalActivity extends BaseActivity {

    /**
     * The animator is held in a field so onDestroy can cancel it.
     */
    private ValueAnimator animator;

    /**
     * Index of the next row in imgs to mark as done.
     */
    private int revealedCount = 0;
    private Handler handler;
    private Runnable itemRunnable;
    private Runnable finishRunnable;

    /**
     * Set by the first call to postRewardOnce.
     */
    private boolean finished;

    // posts the reward event once, unless the screen was opened with a "from" extra
    private synchronized void postRewardOnce() {
        // The first caller wins, whether back press or finishRunnable; synchronized together with
        // the flag stops a second post. A null or empty "from" both count as absent.
        if (finished) {
            return;
        }

        finished = true;

        String from = null;
        if (getIntent() != null) {
            from = getIntent().getStringExtra("from");
        }
        if (TextUtils.isEmpty(from)) {
            EventBus.getDefault().post(new RewardEvent(true, "wifi_plus_full"));
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity, so finishRunnable's isFinishing check later skips its own
        // post.
        super.onBackPressed();
        postRewardOnce();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.netflow_activity_fake_enhanced_signal);

        setupToolbar("", null, 0, true, R.id.root);

        findViewById(R.id.toolbarRoot).setBackgroundResource(R.color.alpha);

        final List<ImageView> imgs = new ArrayList<>();

        handler = new Handler();

        // nextInt(5) returns 0 to 4, so the score is 95 to 99.
        final int score = new Random().nextInt(5) + 95;

        final TextView infoTv = findViewById(R.id.infoTv);

        final ImageView animIv = findViewById(R.id.animIv);

        animator = ValueAnimator.ofInt(0, score);
        // The decelerating curve makes the counter climb fast at first and then slow toward the
        // score.
        animator.setInterpolator(new DecelerateInterpolator(1.5f));
        animator.setDuration(5600L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                infoTv.setText(String.valueOf((int) animation.getAnimatedValue()));
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Cancelling the animator in onDestroy also delivers onAnimationEnd, so this check
                // skips the view updates once the activity is finishing or destroyed.
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                if (animIv.getAnimation() != null) {
                    animIv.getAnimation().cancel();
                }
                animIv.clearAnimation();
                animIv.setImageResource(R.drawable.netflow_icon_fake_enhanced_signal_finish);

                infoTv.setText("");
                TextView tv = findViewById(R.id.statusTv);
                tv.setText("信号增强完成");
                tv = findViewById(R.id.tipTv);
                tv.setText(String.format("您目前的信号评分%s分", score));

            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animIv.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.netflow_enhanced_signal_rotate_anim));
            }
        });

        // names and titles are parallel arrays. Group i lists titles[i], which gives 4 + 3 = 7
        // rows, and imgs collects their spinners in display order.
        final String[] names = {"WiFi检测", "网络优化"};
        final String[][] titles = {
                {"优化WiFi连接引擎", "优化无线网络多线程线路", "过滤钓鱼WiFi", "优化WiFi内存，减少网络丢包"},
                {"优化WiFi /3G /4G", "智能调整WAN模式", "优化主机/ DNS域服务器"}
        };

        final LinearLayout root = findViewById(R.id.root);
        View ll;
        // Params for a 1dp full-width divider, shared by every divider.
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(1.0f));

        for (int i = 0; i < names.length; i++) {

            ll = LayoutInflater.from(getApplicationContext()).inflate(R.layout.netflow_layout_fake_enhanced_signal_title, null);

            ((TextView) ll.findViewById(R.id.titleTv)).setText(names[i]);

            ((TextView) ll.findViewById(R.id.infoTv)).setText(titles[i].length + "项");

            root.addView(ll, root.getChildCount());

            final View titleDivider = new View(getApplicationContext());
            titleDivider.setBackgroundColor(0xFFE6E6E6);
            titleDivider.setLayoutParams(vlp);

            root.addView(titleDivider);

            for (int j = 0; j < titles[i].length; j++) {

                ll = LayoutInflater.from(getApplicationContext()).inflate(R.layout.netflow_layout_fake_enhanced_signal_item, null);

                ((TextView) ll.findViewById(R.id.titleTv)).setText(titles[i][j]);

                final ImageView itemAnimIv = ll.findViewById(R.id.animIv);
                itemAnimIv.setImageResource(R.drawable.netflow_icon_fake_enhanced_signal_item_loading);
                itemAnimIv.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.netflow_enhanced_signal_rotate_anim));
                imgs.add(itemAnimIv);

                root.addView(ll, root.getChildCount());

                final View itemDivider = new View(getApplicationContext());
                itemDivider.setBackgroundColor(0xFFE6E6E6);
                // This divider takes its size from vlp through addView's params argument.
                root.addView(itemDivider, vlp);
            }

            final View groupSpacer = new View(getApplicationContext());
            groupSpacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(10.0f)));
            groupSpacer.setBackgroundColor(0xFFEFEFEF);

            root.addView(groupSpacer, root.getChildCount());
        }

        // Starting the animator fires onAnimationStart, which starts the big icon's rotation.
        animator.start();

        // marks the list items as done one by one, every 800 ms
        itemRunnable = new Runnable() {
            @Override
            public void run() {
                // The first run is at 800 ms and each later one is 800 ms after the previous, so
                // the seventh row (index 6) finishes at 5600 ms, the same moment the counter ends.
                // No further run is posted after that.
                final ImageView ic = imgs.get(revealedCount);
                ic.getAnimation().cancel();
                ic.clearAnimation();
                ic.setImageResource(R.drawable.netflow_icon_fake_enhanced_signal_item_finish);
                revealedCount ++;
                if (revealedCount < imgs.size()) {
                    handler.postDelayed(itemRunnable, 800L);
                }
            }
        };
        finishRunnable = new Runnable() {
            @Override
            public void run() {
                // This skips the reward and the finish call when back was already pressed or the
                // activity is gone.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                postRewardOnce();
                finish();
            }
        };

        handler.postDelayed(itemRunnable, 800L);
        // Fires 5600 + 2000 = 7600 ms after the counter starts, two seconds after the final score
        // appears.
        handler.postDelayed(finishRunnable, animator.getDuration() + 2000L);
    }

    @Override
    protected void onDestroy() {
        if (animator != null) {
            animator.cancel();
        }
        // Removing the pending runnables keeps them from touching rows or finishing the activity
        // after it is destroyed.
        if (handler != null) {
            if (itemRunnable != null) {
                handler.removeCallbacks(itemRunnable);
            }
            if (finishRunnable != null) {
                handler.removeCallbacks(finishRunnable);
            }
        }
        super.onDestroy();
    }

    @Override
    protected boolean shouldShowBackButton() {
        return false;
    }
}
