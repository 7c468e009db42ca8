/*
 * A dialog-style activity for detection events: the action of the launching intent decides what it
 * shows. Install and uninstall show the app with a clean button that runs a 3-second animation,
 * then a random cleaned size and a feed ad. Wi-Fi connected leads to the signal-enhancement
 * screen, and the result shows when that screen returns. Cellular leads to opening an app on its
 * Wi-Fi tab. The intent extras TIPS, PACKAGE, EVENT, FEED_AD_CODE and FULL_SCREEN_AD_CODE supply
 * the text, the app lookup, the analytics events and the ad codes. Other code launches the window
 * through dispatchEventDelayed.
 */
package vip.qufenqian.crayfish.detect;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.Random;

import vip.qfq.component.ad.QfqAdLoaderUtil;
import vip.qfq.component.ad.QfqFeedAdAdapter;
import vip.qfq.sdk.ad.inner.QfqInnerEventUtil;
import vip.qufenqian.cleaner.bean.SimpleAppInfo;
import vip.qufenqian.cleaner.util.GradientDrawables;
import vip.qufenqian.cleaner.views.CleanView;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.detect.action.ActionRegistry;
import vip.qufenqian.crayfish.detect.action.DetectAction;
import vip.qufenqian.crayfish.function.MainActivity;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.function.netflow.NetflowFakeEnhancedSignalActivity;
import vip.qufenqian.crayfish.util.ActivityJumpUtils;
import vip.qufenqian.crayfish.util.AppInfoUtil;
import vip.qufenqian.crayfish.util.DensityUtil;
import vip.qufenqian.crayfish.util.ImageLoadUtil;
import vip.qufenqian.crayfish.util.NetworkUtils;
import vip.qufenqian.crayfish.util.PrefUtils;
import vip.qufenqian.crayfish.util.ViewClickUtil;
import vip.qufenqian.networkbao.R;

public class DetectWindow extends BaseActivity {

    private TextView tipsView, titleView, contentView;
    private ImageView logoView, closeView;
    /**
     * One static Handler created at class load with the current thread's Looper, for the
     * dispatchEventDelayed debounce. Each window's own timers run on its timerHandler.
     */
    private static Handler handler = new Handler();
    private final Handler timerHandler = new Handler();
    private Button actionButton;
    /**
     * onCreate sets this to false for every action it handles, and nothing shown sets it back to
     * true. So back never closes a shown window; only the close views finish it.
     */
    private boolean closable = true;

    @Override
    protected boolean shouldShowBackButton() {
        return false;
    }

    /**
     * The posted runnable holds the given context for up to 500 ms. The EVENT extra is reported
     * with "broadcast" only when the jump actually fires.
     */
    public static void dispatchEventDelayed(Context context, Intent intent) {
        // Debounce: a new call cancels any jump still pending, so of several calls within 500 ms
        // only the last fires.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> {
            ActivityJumpUtils.jump(context, intent);
            QfqInnerEventUtil.eventStatistics(intent.getStringExtra("EVENT"), "broadcast");
        }, 500);
    }

    /**
     * 显示安装/卸载弹窗
     */
    private void showInstallDialog(Intent intent) {
        this.findViewById(R.id.ll_dialog).setVisibility(View.VISIBLE);
        this.findViewById(R.id.ll_ad).setVisibility(View.GONE);
        String tips = intent.getStringExtra("TIPS");

        String packageName = intent.getStringExtra("PACKAGE");
        String event = intent.getStringExtra("EVENT");

        SimpleAppInfo appInfo = AppInfoUtil.getAppInfo(this, packageName);
        if (appInfo == null) {
            this.finish();
            return;
        }
        if (!TextUtils.isEmpty(tips)) {
            tipsView.setText(String.format(Locale.getDefault(), tips, appInfo.getAppName()));
        }
        if (appInfo.getIcon() != null) {
            logoView.setImageDrawable(appInfo.getIcon());
        } else if (!TextUtils.isEmpty(appInfo.getIconPath())) {
            ImageLoadUtil.load(this, "file://" + appInfo.getIconPath(), logoView);
        }
        // 设置按钮颜色
        GradientDrawable gradientDrawable = GradientDrawables.createRoundedColor("#FF4B4B", DensityUtil.dp2px(this, 8.0F));
        this.findViewById(R.id.btn_action).setBackground(gradientDrawable);
        this.findViewById(R.id.btn_action).setOnClickListener(v -> {
            this.startClean();
            QfqInnerEventUtil.eventStatistics(event, "click_enter");
        });
    }

    // 悬浮广告
    private void loadFeedAd() {
        // Loads only when the intent has an ad code and the activity is still alive, because this
        // runs from a delayed timer and from onActivityResult.
        String feedCode = getIntent() == null ? null : getIntent().getStringExtra("FEED_AD_CODE");
        if (!TextUtils.isEmpty(feedCode) && !isFinishing() && !isDestroyed()) {
            QfqAdLoaderUtil.loadFeed(this, findViewById(R.id.ad_container), feedCode, new QfqFeedAdAdapter() {
                @Override
                public void onAdShow() {
                    super.onAdShow();
                }
            });
        }
    }

    private void handleClose() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        final String fullScreenAdCode = intent.getStringExtra("FULL_SCREEN_AD_CODE");

        // The full-screen ad is requested through the DetectAction registered for this action,
        // before finishAndRemoveTask, which also takes the task out of recents.
        DetectAction detectAction = ActionRegistry.get(intent.getAction());
        if (detectAction != null) {
            detectAction.showFullScreenAd(this, fullScreenAdCode);
        }
        this.finishAndRemoveTask();
    }

    /**
     * 开始执行清理
     */
    private void startClean() {
        // Timeline: at 0 ms the dialog hides, the animation starts, and back and outside touches
        // are blocked. At 3000 ms the result header and ad area appear. At 6000 ms the close icon
        // appears.
        this.closable = false;
        this.setFinishOnTouchOutside(false);
        this.findViewById(R.id.ll_dialog).setVisibility(View.INVISIBLE);
        CleanView cleanView = this.findViewById(R.id.clean_view);
        cleanView.setVisibility(View.VISIBLE);
        cleanView.startAnim();

        // 3秒后结束动画并显示结果
        timerHandler.postDelayed(() -> {
            cleanView.stopAnim();
            cleanView.setVisibility(View.INVISIBLE);
            this.findViewById(R.id.ll_header).setVisibility(View.VISIBLE);
            this.findViewById(R.id.charge_header).setVisibility(View.GONE);
            this.findViewById(R.id.ll_ad).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_result)).setText(String.format(Locale.getDefault(), "%.2fMB垃圾文件已清理", new Random().nextInt(1000) / 100.0f));
            this.loadFeedAd();
        }, 3000);
        timerHandler.postDelayed(() -> this.findViewById(R.id.iv_close).setVisibility(View.VISIBLE), 6000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10010 is the request code used for the enhancement screen in showWifiConnected. The
        // result view appears whatever result code comes back.
        if (requestCode == 10010) {
            // 网络优化完成
            this.findViewById(R.id.ll_ad).setVisibility(View.VISIBLE);
            this.findViewById(R.id.ll_header).setVisibility(View.VISIBLE);
            ImageView imageView = this.findViewById(R.id.iv_checked);
            imageView.setImageResource(R.drawable.detect_icon_enhanced_signal);
            ((TextView) findViewById(R.id.tv_result)).setText("网络已优化到最佳状态");
            this.loadFeedAd();
        }
    }

    @Override
    public void onBackPressed() {
        if (!closable) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detect);

        // 处理弹窗大小

        Window window = getWindow();
        if (window != null) {
            // Full width, height wrapped to the content, and a null background, so only the
            // layout's own drawing shows around the dialog.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(null);
        }

        tipsView = this.findViewById(R.id.tv_tips);
        logoView = this.findViewById(R.id.iv_logo);
        titleView = this.findViewById(R.id.tv_title);
        contentView = this.findViewById(R.id.tv_content);
        actionButton = this.findViewById(R.id.btn_action);
        closeView = this.findViewById(R.id.iv_close);
        closeView.setOnClickListener(v -> this.handleClose());
        // This second close view finishes straight away, without the full-screen ad that iv_close
        // goes through.
        this.findViewById(R.id.iv_close2).setOnClickListener(v -> this.finishAndRemoveTask());

        Intent intent = getIntent();
        String action = intent.getAction();

        // The show time is stored under the action's time key as soon as the window is created,
        // before the action is checked against the cases below.
        DetectAction detectAction = ActionRegistry.get(intent.getAction());
        // 记录弹出时间
        if (detectAction != null && !TextUtils.isEmpty(detectAction.getTimeKey())) {
            PrefUtils.putLong(this, detectAction.getTimeKey(), System.currentTimeMillis());
        }
        if (intent == null) {
            this.finishAndRemoveTask();
            return;
        }

        this.closable = false;
        this.setFinishOnTouchOutside(false);
        if ("ACTION_INSTALL".equals(action)) {
            this.showInstallDialog(intent);
        } else if ("ACTION_UNINSTALL".equals(action)) {
            this.showInstallDialog(intent);
        } else if ("ACTION_CHARGE".equals(action)) {
            this.showCharge(intent);
        } else if ("ACTION_CONNECTED_WIFI".equals(action)) {
            this.showWifiConnected(intent);
        } else if ("ACTION_CONNECTED_CELLULAR".equals(action)) {
            this.showCellularConnected(intent);
        } else {
            this.finishAndRemoveTask();
            return;
        }
        QfqInnerEventUtil.eventStatistics(this.getIntent().getStringExtra("EVENT"), "show");
    }

    @Override
    protected void onDestroy() {
        Log.i("iws", "DetectWindow onDestroy");
        // Clears this window's timers so they do not touch the views of this destroyed window.
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void showWifiConnected(Intent intent) {
        String event = intent.getStringExtra("EVENT");
        this.findViewById(R.id.ll_dialog).setVisibility(View.VISIBLE);
        this.findViewById(R.id.ll_ad).setVisibility(View.GONE);
        this.titleView.setVisibility(View.VISIBLE);
        this.contentView.setVisibility(View.VISIBLE);
        // The title is the name of the Wi-Fi network currently connected, as given by
        // NetworkUtils.
        this.titleView.setText(NetworkUtils.getWifiName(getApplicationContext()));
        this.contentView.setText("成功连上WiFi");
        this.tipsView.setText(intent.getStringExtra("TIPS"));
        this.logoView.setImageResource(R.drawable.detect_icon_conn_wifi);
        this.actionButton.setText("立即优化");
        this.actionButton.setBackgroundResource(R.drawable.wifi_btn_confirm);
        ViewClickUtil.setClickListener(this.actionButton, v -> {
            this.findViewById(R.id.ll_dialog).setVisibility(View.INVISIBLE);
            // The dialog is hidden but not finished. onActivityResult reveals the result view once
            // the enhancement screen returns.
            startActivityForResult(new Intent(getApplicationContext(), NetflowFakeEnhancedSignalActivity.class).putExtra("from", "ACTION_CONNECTED_WIFI"), 10010);
            QfqInnerEventUtil.eventStatistics(event, "click_enter");
        });
    }

    private void showCellularConnected(Intent intent) {
        String event = intent.getStringExtra("EVENT");
        this.findViewById(R.id.ll_dialog).setVisibility(View.VISIBLE);
        this.findViewById(R.id.ll_ad).setVisibility(View.GONE);
        this.titleView.setVisibility(View.VISIBLE);
        this.contentView.setVisibility(View.VISIBLE);
        this.titleView.setText("手机流量");
        this.contentView.setText("正在使用");
        this.tipsView.setText(intent.getStringExtra("TIPS"));
        this.actionButton.setText("免费连WiFi");
        this.logoView.setImageResource(R.drawable.detect_icon_conn_cellular);
        this.actionButton.setBackgroundResource(R.drawable.wifi_btn_confirm);
        this.actionButton.setOnClickListener(v -> {
            try {
                PackageManager pm = getPackageManager();
                // If PACKAGE has no launch intent, this app's MainActivity opens instead. Clearing
                // the package leaves the resolved component set, so the same activity still opens.
                Intent launchIntent = pm.getLaunchIntentForPackage(intent.getStringExtra("PACKAGE"));
                if (launchIntent == null) {
                    launchIntent = new Intent();
                    launchIntent.setClass(getApplicationContext(), MainActivity.class);
                } else {
                    launchIntent.setPackage(null);
                }
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Passes the name of the Wi-Fi tab constant under "currCheckId" to whichever
                // activity is launched.
                launchIntent.putExtra("currCheckId", BottomTabEnum.native_wifi_free.name());
                startActivity(launchIntent);
                QfqInnerEventUtil.eventStatistics(event, "click_enter");
            } catch (Exception e) {
            }
            // The window closes even when the launch threw, since that exception is ignored.
            DetectWindow.this.finishAndRemoveTask();
        });
    }

    private void showCharge(Intent intent) {

    }
}
