/*
 * Runs as a long-lived started service. In onCreate it takes a partial wake lock and registers
 * receivers for package add, replace and remove, user unlock, location provider and mode changes,
 * and Wi-Fi state and scan results. It also attaches a NetworkMonitor listener that posts
 * connection notifications, and starts permission state tracking, traffic monitoring and the alarm
 * in AlarmReceiverService. onDestroy releases the wake lock and then unregisters the receivers and
 * the network listener. onStartCommand returns START_STICKY, so the system recreates the service
 * after killing it. Binding is not supported.
 */
package vip.qufenqian.crayfish.detect;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.annotation.Nullable;

import app.net.listener.NetworkListener;
import app.net.monitor.NetworkMonitor;
import app.net.monitor.TrafficMonitor;
import module.common.core.permission.state.PermissionStateHolder;

import vip.qfq.component.util.QfqSystemUtil;
import vip.qufenqian.crayfish.location.receiver.GpsStateChangeReceiver;
import vip.qufenqian.crayfish.location.receiver.PackageReceiver;
import vip.qufenqian.crayfish.notification.AlarmReceiverService;
import vip.qufenqian.crayfish.screen.recevier.ScreenReceiver;
import vip.qufenqian.crayfish.util.ExpiryPrefs;
import vip.qufenqian.crayfish.util.NetworkUtils;
import vip.qufenqian.crayfish.wifi.receiver.WifiStateChangeReceiver;

/**
 * @desc 检测服务 AKA 监控服务
 */
public class DetectService extends Service {

    private PackageReceiver packageReceiver;
    private ScreenReceiver screenReceiver;
    private GpsStateChangeReceiver gpsReceiver;
    private WifiStateChangeReceiver wifiReceiver;
    /**
     * The lock is not reference counted, so the single release in onDestroy frees it however many
     * times acquire ran. It is acquired with no timeout and is held for the whole life of the
     * service.
     */
    private PowerManager.WakeLock wakeLock;
    private NetworkListener stateListener;
    /**
     * Counts network callbacks. The listener ignores callbacks while this is 2 or less, and also
     * while the app is in the foreground.
     */
    private int tickCount;


    /**
     * Only the NetworkMonitor calls are inside the try. Unregistering the receivers relies on each
     * non-null receiver having been registered in onCreate.
     */
    private void unregisterReceivers() {
        if (packageReceiver != null) {
            this.unregisterReceiver(packageReceiver);
        }
        if (screenReceiver != null) {
            this.unregisterReceiver(screenReceiver);
        }
        if (gpsReceiver != null) {
            this.unregisterReceiver(gpsReceiver);
        }
        if (wifiReceiver != null) {
            this.unregisterReceiver(wifiReceiver);
        }
        try {
            if (stateListener != null) {
                NetworkMonitor.getInstance().removeListener(stateListener);
            }
            NetworkMonitor.getInstance().unregister();
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, DetectService.class.getName() + ":run");
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        }

        // 注册所有的Receiver
        this.registerReceivers();

        NetworkUtils.init(getApplicationContext());
        // 网络检查
        NetworkMonitor.getInstance().register(getApplicationContext());
        // Trace: the callbacks at counts 0, 1 and 2 only increment, so the fourth callback (count
        // 3) is the first that can notify. Type 4 goes to the Wi-Fi notification, -1 goes to none,
        // and any other type goes to the cellular one. Each kind is limited by its own ExpiryPrefs
        // key: it fires only once that key has expired, and then it sets the key again with 4.
        stateListener = (type, name) -> {
            if (QfqSystemUtil.isAppOnForeground(getApplicationContext()) || tickCount <= 2) { //应用在前台或前几次回调时不出
                tickCount ++;
                return;
            }
            if (4 == type) {
                if (ExpiryPrefs.isExpired(getApplicationContext(), "CONNECTED_WIFI_EXPIRED")) {
                    ExpiryPrefs.setExpiry(getApplicationContext(), "CONNECTED_WIFI_EXPIRED", 4);
                    DetectNotifier.notifyWifiConnected(getApplicationContext(), getPackageName());
                }

            } else if (-1 != type) {
                // 类型为 -1 时不提示
                if (ExpiryPrefs.isExpired(getApplicationContext(), "CONNECTED_CELLULAR_EXPIRED")) {
                    ExpiryPrefs.setExpiry(getApplicationContext(), "CONNECTED_CELLULAR_EXPIRED", 4);
                    DetectNotifier.notifyCellularConnected(getApplicationContext(), getPackageName());
                }
            }
            // The count rises on every callback, whether or not it notified, so the startup grace
            // period is used up even when nothing is shown.
            tickCount ++;
        };
        NetworkMonitor.getInstance().addListener(stateListener);

        // 权限状态保存
        PermissionStateHolder.getInstance().init(getApplicationContext());

        // 流量变化监控
        TrafficMonitor.getInstance().start(getApplicationContext());

        // 启动定时通知
        AlarmReceiverService.start(this);
    }

    @Override
    public void onDestroy() {
        // The wake lock is set to null after release, so a second onDestroy cannot release it
        // again.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        this.unregisterReceivers();
        super.onDestroy();
    }

    /**
     * 注册所有的Receiver
     */
    private void registerReceivers() {

        // 软件安装和卸载
        if (this.packageReceiver == null) {
            this.packageReceiver = new PackageReceiver();
        } else {
            this.unregisterReceiver(packageReceiver);
        }
        IntentFilter pkgFilter = new IntentFilter();
        pkgFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        pkgFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        pkgFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI. Without this scheme the filter would match
        // none of them.
        pkgFilter.addDataScheme("package");
        this.registerReceiver(this.packageReceiver, pkgFilter);

        // 解锁后
        if (this.screenReceiver == null) {
            this.screenReceiver = new ScreenReceiver();
        } else {
            this.unregisterReceiver(packageReceiver);
        }
        IntentFilter screenFilter = new IntentFilter();
        // ACTION_USER_PRESENT is sent once the user has dismissed the keyguard after the screen
        // turns on.
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        this.registerReceiver(screenReceiver, screenFilter);

        // GPS
        if (this.gpsReceiver == null) {
            this.gpsReceiver = new GpsStateChangeReceiver();
        } else {
            this.unregisterReceiver(gpsReceiver);
        }
        IntentFilter gpsFilter = new IntentFilter();
        gpsFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        gpsFilter.addAction(LocationManager.MODE_CHANGED_ACTION);
        this.registerReceiver(gpsReceiver, gpsFilter);

        // WIFI
        if (this.wifiReceiver == null) {
            this.wifiReceiver = new WifiStateChangeReceiver();
        } else {
            this.unregisterReceiver(wifiReceiver);
        }
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        this.registerReceiver(wifiReceiver, wifiFilter);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a sticky restart the system may pass a null intent. That is harmless here because
        // the intent is never read.
        return START_STICKY;
    }
}
