/*
 * Shows a guide screen with a rotating image, four shortcut panels, a close button, a bottom ad
 * and a coin label. Each panel opens another screen or tool and then finishes this one. The coin
 * label is filled from the static NetworkFloatingService.coinText by a task that reposts itself on
 * the handler every second. onCreate starts that loop, and onDestroy must stop it by removing the
 * callback and clearing both fields.
 */
package vip.qufenqian.crayfish.function.netflow;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import config.UrlConfig;

import module.common.core.helper.AdDisplayHelper;

import app.tools.ShortcutLauncher;
import vip.qufenqian.cleaner.junk.JunkActivity;
import vip.qufenqian.crayfish.entities.common.MyWebConfig;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.service.NetworkFloatingService;
import vip.qufenqian.crayfish.util.WebPageLauncher;
import vip.qufenqian.netflowlibrary.R;

public class NetflowShowDesktopGuideActivity extends BaseActivity {

    private Handler handler;
    private Runnable coinUpdateTask;

    private void loadBottomAd() {
        // Loads an ad into the ad container, aligned to the bottom.
        AdDisplayHelper.loadAd(this, "", Gravity.BOTTOM, findViewById(R.id.ad_container));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netflow_activity_desktop);

        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.netflow_rotate_anim);
        findViewById(R.id.rotateIv).setAnimation(anim);
        findViewById(R.id.contentPnl).setOnClickListener((v) -> {
            Intent i = new Intent();
            // MainActivity is named by a string rather than a class literal, and gets the extra
            // NETFLOW_ACTION with the value 4.
            i.setClassName(getPackageName(), "vip.qufenqian.crayfish.function.MainActivity");
            startActivity(i.putExtra("NETFLOW_ACTION", 4));
            finish();
        });
        findViewById(R.id.phoneAccelerationPnl).setOnClickListener((v) -> {
            ShortcutLauncher.openScanRam(getApplicationContext());
            finish();
        });
        findViewById(R.id.garbageCleanPnl).setOnClickListener((v) -> {
            startActivity(new Intent(getApplicationContext(), JunkActivity.class));
            finish();
        });
        findViewById(R.id.speedMeasurementPnl).setOnClickListener((v) -> {
            // Opens the page at the tool base URL plus "speedtest" with a title and a status bar
            // color. setUsedSelfActivity is chained last on the same config.
            WebPageLauncher.open(this, new MyWebConfig().setTitle("网络测速")
                    .setUrl(UrlConfig.getToolBaseUrl() + "speedtest")
                    .setStatusBarColor("#01bb85")
                    .setUsedSelfActivity());
            finish();
        });

        findViewById(R.id.closeBtn).setOnClickListener((v) -> finish());

        loadBottomAd();
        // 更新金币
        handler = new Handler();
        // Shows the placeholder "获取金币" while coinText is empty or null, then schedules itself
        // again 1000 ms later. If setText throws, the repost is skipped and the loop stops for
        // good.
        coinUpdateTask = () -> {
            try {
                ((TextView) findViewById(R.id.coinTv)).setText(TextUtils.isEmpty(NetworkFloatingService.coinText) ? "获取金币" : NetworkFloatingService.coinText);
                // onDestroy nulls these fields, so a run that was already dequeued does not
                // schedule another one.
                if (handler != null && coinUpdateTask != null) {
                    handler.postDelayed(coinUpdateTask, 1000L);
                }
            } catch (Exception ignored) {
            }
        };
        handler.post(coinUpdateTask);
    }

    @Override
    protected void onDestroy() {
        if (handler != null && coinUpdateTask != null) {
            // Pending posts are removed before the fields are cleared, so no queued run fires
            // after the screen is gone.
            handler.removeCallbacks(coinUpdateTask);
            coinUpdateTask = null;
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    protected boolean shouldShowBackButton() {
        return false;
    }

}
