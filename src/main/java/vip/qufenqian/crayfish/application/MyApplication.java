package vip.qufenqian.crayfish.application;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.fragment.app.FragmentManager;

import app.charge.ChargeRewardHandler;
import app.charge.MultipleRewardHandler;
import config.UrlConfig;
import kit.base.core.manager.LocalBroadcaster;
import vip.qfq.component.constant.QfqNotiChannel;
import vip.qfq.component.sdk.QfqManager;
import vip.qfq.component.sdk.QfqSdkConfig;
import vip.qfq.component.splash.QfqSplashManager;
import vip.qufenqian.crayfish.function.MainActivity;
import vip.qufenqian.crayfish.battery.BatteryReciver;
import vip.qufenqian.crayfish.detect.AppCollectService;
import vip.qufenqian.crayfish.detect.DetectService;
import vip.qufenqian.networkbao.R;

/**
 * The app's start: server URLs, the notification channels the app posts to, the SDK (init and login, which the
 * splash waits for; push, whose taps MainActivity handles), the splash manager (config and hot start), the reward
 * handlers that LocalBroadcaster calls, the background monitor (DetectService) with the saved names and icons of the
 * installed apps, the battery log.
 */
public class MyApplication extends BaseMyApplication {
    /**
     * Wall-clock ms of the start; the netflow page gets its tick times counted from it.
     */
    public static long launchTime;

    @Override
    public void onCreate() {
        super.onCreate();
        // the tabs' fragments check isVisible() in onHiddenChanged: the state manager before 1.3 shows the view first
        FragmentManager.enableNewStateManager(false);
        launchTime = System.currentTimeMillis();
        UrlConfig.init(this);
        createNotificationChannels();
        QfqManager.getInstance().init(this, new QfqSdkConfig.Builder()
                .setAppName(getString(R.string.app_name))
                .setDebug(debug)
                .setUmengSecret(getString(R.string.umeng_message_secret))
                .setPushActivityName(MainActivity.class.getName())
                .build());
        QfqManager.getInstance().initSdk(this);
        QfqSplashManager.getInstance().init(this);
        LocalBroadcaster.getInstance().setMultipleHandler(new MultipleRewardHandler());
        LocalBroadcaster.getInstance().setChargeHandler(new ChargeRewardHandler());
        try {
            startService(new Intent(this, DetectService.class));
        } catch (Exception e) {
            // a start in the background (Android 8+) may not start services: the next start in front does
        }
        AppCollectService.send(this, "CMD_COLLECT_ALL", null);
        // the battery state is a sticky broadcast that reaches receivers registered at run time only
        registerReceiver(new BatteryReciver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(QfqNotiChannel.COMMON, "消息通知", NotificationManager.IMPORTANCE_DEFAULT));
        manager.createNotificationChannel(new NotificationChannel(QfqNotiChannel.UPDATE, "版本更新", NotificationManager.IMPORTANCE_LOW));
        manager.createNotificationChannel(new NotificationChannel("netflow", "常驻通知", NotificationManager.IMPORTANCE_LOW));
    }
}
