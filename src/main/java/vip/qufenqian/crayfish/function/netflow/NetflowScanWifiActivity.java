/*
 * Plays a Wi-Fi scan animation for 3 seconds and then shows one of two results. If Wi-Fi is
 * connected, it shows the network name with a signal-boost entry and an advert. Otherwise it shows
 * a "not connected" prompt; tapping it replays the animation and, 3 seconds later, jumps to
 * NetFlowFakeWifiActivity and finishes. All delayed work runs on one Handler that onDestroy
 * clears.
 */
package vip.qufenqian.crayfish.function.netflow;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import kit.base.core.event.TabSwitchEvent;

import org.greenrobot.eventbus.EventBus;

import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.util.ActivityJumpUtils;
import vip.qufenqian.crayfish.util.ViewClickUtil;
import vip.qufenqian.crayfish.util.NetworkUtils;
import vip.qufenqian.netflowlibrary.R;

public class NetflowScanWifiActivity extends BaseActivity {

    /**
     * Owns the delayed scan result and the jump after a tap; onDestroy removes both.
     */
    private Handler handler;
    /**
     * Runs once, 3000 ms after onCreate, and picks the result from the network type at that
     * moment.
     */
    private Runnable refreshTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netflow_activity_scan_wifi);
        handler = new Handler();
        final ImageView animIv = findViewById(R.id.animIv);
        final TextView enhancedSignalTv = findViewById(R.id.enhancedSignalTv);
        final ImageView advertIv = findViewById(R.id.advertIv);
        final TextView nameTv = findViewById(R.id.nameTv);
        final Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.netflow_scan_wifi_rotate_anim);
        animIv.startAnimation(anim);
        refreshTask = () -> {
            TextView titleTv = findViewById(R.id.titleTv);
            // 4 表示 WiFi 网络
            if (NetworkUtils.getNetworkType(getApplicationContext()) == 4) {
                WifiManager wiFiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wiFiManager.getConnectionInfo();
                // The name comes from NetworkUtils.getWifiName and is set only when connection
                // info is non-null; otherwise nameTv keeps its layout text.
                if (wifiInfo != null) {
                    String wifiName = NetworkUtils.getWifiName(getApplicationContext());
                    nameTv.setText(wifiName);
                }
                titleTv.setText("您已成功连接网络");
                findViewById(R.id.outerRingIv).setVisibility(View.INVISIBLE);
                enhancedSignalTv.setVisibility(View.VISIBLE);
                advertIv.setVisibility(View.VISIBLE);
                advertIv.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.netflow_scan_wifi_advert_scale_in));
            } else {
                titleTv.setText("WiFi未连接");
                nameTv.setText("点击\n查找免费WiFi");
                nameTv.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.netflow_scan_wifi_scale_reverse));
                // Clears the pulsing prompt and restarts the scan rotation. The delayed jump then
                // replaces this screen with NetFlowFakeWifiActivity.
                ViewClickUtil.setClickListener(animIv, v -> {
                    nameTv.setText("查找中");
                    if (nameTv.getAnimation() != null) {
                        nameTv.getAnimation().cancel();
                        nameTv.clearAnimation();
                    }
                    animIv.startAnimation(anim);
                    handler.postDelayed(() -> {
                        ActivityJumpUtils.jump(NetflowScanWifiActivity.this, NetFlowFakeWifiActivity.class);
                        finish();
                    }, 3000);
                });
            }
            // Stops the scan rotation in both branches. In the not-connected branch, the tap
            // handler restarts it.
            animIv.getAnimation().cancel();
            animIv.clearAnimation();
        };
        handler.postDelayed(refreshTask, 3000);
        ViewClickUtil.setClickListener(enhancedSignalTv, v -> {
            ActivityJumpUtils.jump(NetflowScanWifiActivity.this, NetflowFakeEnhancedSignalActivity.class);
            finish();
        });
        // 落地页
        ViewClickUtil.setClickListener(advertIv, v -> {
            // Finishes this screen and posts a tab switch so the main screen shows the netflow web
            // tab.
            finish();
            EventBus.getDefault().post(new TabSwitchEvent(BottomTabEnum.qfq_web_netflow));
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the delayed result and jump from running after the activity is destroyed.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    /**
     * Hides the back button that BaseActivity would otherwise show for this screen.
     */
    @Override
    protected boolean shouldShowBackButton() {
        return false;
    }

}
