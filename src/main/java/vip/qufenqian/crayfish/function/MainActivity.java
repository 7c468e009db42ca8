/*
 * Runs the app's main tabbed screen on top of QfqBaseMainActivity. It supplies a module creator
 * that turns web tab names into WebModule pages. Once the first ad has loaded, it starts the
 * background service for the APP_TYPE flavour and jumps to any tab named in the launch intent.
 * After the ad flow finishes, it records the first-run time, asks for location, fetches rewards
 * and may open the live-wallpaper screen. EventBus events and process-wide foreground and
 * background callbacks drive the rest, and onDestroy undoes the registrations, tick listener and
 * binding made in onCreate and onAdLoaded.
 */
package vip.qufenqian.crayfish.function;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.e.R;

import api.ApiClient;
import config.UrlConfig;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import kit.base.core.event.OverlayPermissionEvent;
import kit.base.core.event.RewardEvent;
import kit.base.core.event.SignInCheckEvent;
import kit.base.core.event.SpeedUpdateEvent;
import kit.base.core.event.StepCountEvent;
import kit.base.core.event.TabSwitchEvent;
import kit.base.core.event.UsagePermissionEvent;
import kit.base.core.event.signin.RewardSignInEvent;
import kit.base.core.manager.AppStateTracker;
import kit.base.core.manager.LocalBroadcaster;
import kit.base.core.manager.TrafficRecorder;
import netflow.core.common.util.UsagePermissionUtil;
import module.common.core.permission.state.PermissionStateHolder;
import app.tools.AppUtils;
import kit.base.core.wallpaper.LiveWallpaperListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import vip.qfq.component.QfqBaseMainActivity;
import vip.qfq.component.event.GeTuiPushEvent;
import vip.qfq.component.navigation.IQfqModule;
import vip.qfq.component.navigation.QfqFragmentModule;
import vip.qfq.component.navigation.QfqModuleManager;
import vip.qfq.component.splash.QfqSplashManager;
import vip.qfq.sdk.ad.QfqAdSdk;
import vip.qfq.sdk.ad.inner.QfqInnerApiManager;
import vip.qfq.sdk.ad.inner.QfqInnerEventUtil;
import vip.qfq.sdk.ad.inner.QfqNativeEvent;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qfq.sdk.ad.wallpaper.QfqLiveWallpaperManager;
import vip.qufenqian.bxm.adsdk.BxmAdSdk;
import vip.qufenqian.cleaner.core.CleanerManager;
import vip.qufenqian.crayfish.application.BaseMyApplication;
import vip.qufenqian.crayfish.application.ApplicationHolder;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.entities.base.DrBaseDataModel;
import vip.qufenqian.crayfish.entities.common.MyWebConfig;
import vip.qufenqian.crayfish.entities.reward.SingleModelInfo;
import vip.qufenqian.crayfish.function.modules.WebModule;
import vip.qufenqian.crayfish.function.netflow.NetflowScanWifiActivity;
import vip.qufenqian.crayfish.function.qfq.MyQfqWebViewFragment;
import vip.qufenqian.crayfish.permission.PermissionHost;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.screen.UnlockNotifyActivity;
import vip.qufenqian.crayfish.service.NetworkFloatingService;
import vip.qufenqian.crayfish.service.WalkingService;
import vip.qufenqian.crayfish.util.ToastUtil;
import vip.qufenqian.crayfish.util.ActivityJumpUtils;
import vip.qufenqian.crayfish.util.time.TimeUtil;
import vip.qufenqian.crayfish.util.ServiceStarter;
import vip.qufenqian.crayfish.util.AdDialogUtil;
import vip.qufenqian.crayfish.util.ExpiryPrefs;
import vip.qufenqian.crayfish.util.AsyncLoadTask;
import vip.qufenqian.crayfish.util.WebPageLauncher;
import vip.qufenqian.crayfish.util.PrefUtils;
import vip.qufenqian.crayfish.util.JsonMapUtil;
import vip.qufenqian.crayfish.view.RedPacketRainView;
import vip.qufenqian.crayfish.view.RewardDialog;

/**
 * Overrides the base class hooks onAdLoaded, onAdFinished and loadingSplash, and holds the
 * connection to the service the flavour starts; qfqPager, the bottom-tab pager used throughout,
 * comes from the base class.
 */
public class MainActivity extends QfqBaseMainActivity {

    // App flavour that decides which home resources and background services are used
    private static final String APP_TYPE = "netflow";

    private String bxmPlacementId;
    /**
     * Byte total seen at the previous tick of the floating service; each tick subtracts it from
     * the new total to get the traffic since then, then overwrites it. Starts at 0.
     */
    private long lastTrafficBytes;
    /**
     * Weak handle on this activity, passed as the Context for the walk service, the local
     * broadcast and the reward dialog.
     */
    WeakReference<Activity> activityRef;
    /**
     * Latest step count from StepCountEvent, kept even while walkingBinder is null so it can be
     * pushed once the service binds.
     */
    private int stepCount;
    /**
     * Set in onServiceConnected of the walk flavour; null until then, and every use checks for
     * that.
     */
    private WalkingService.WalkBinder walkingBinder;
    /**
     * Set when the floating service binds in the netflow flavour; used to push speed text and, in
     * onDestroy, to clear the tick listener. Null before binding.
     */
    public NetworkFloatingService.FloatingBinder floatingBinder;
    /**
     * The connection made by startBackgroundServices, kept so onDestroy can unbind it; it stays
     * null for the redpacket flavour, which binds nothing.
     */
    private ServiceConnection serviceConnection;
    /**
     * Added to the process lifecycle in onCreate and removed in onDestroy; the process lifecycle
     * outlives this activity, so a leftover observer would keep calling into a destroyed screen.
     */
    private LifecycleObserver processObserver;
    /**
     * Created in onCreate on the main thread, so delayed tasks such as the reward dialog run on
     * the UI thread.
     */
    private Handler handler;

    /**
     * Overlay permission as last seen; onForeground compares it with the live value so the
     * floating window is refreshed only when the permission changed while the app was away.
     */
    private boolean overlayPermissionGranted;

    public MainActivity() {
        //for bxm
        bxmPlacementId = "804439001004";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        activityRef = new WeakReference<Activity>(this);
        // Read here so the first onForeground already has a baseline to compare against.
        overlayPermissionGranted = PermissionManager.canDrawOverlays(getApplicationContext());
        //默认是1 代表处于前台
        ApplicationHolder.counter = 1;
        // Set before super.onCreate, so any module the base class builds during its own onCreate
        // already goes through this creator.
        QfqModuleManager.getInstance().setQfqModuleCreator(new QfqModuleManager.QfqModuleCreator() {
            @Override
            public IQfqModule create(String name) {
                // Names are compared ignoring case against nine web tabs, so "QFQ_WEB_WALK" and
                // "qfq_web_walk" both yield a WebModule carrying the name as passed.
                if (BottomTabEnum.qfq_web_netflow.name().equalsIgnoreCase(name) ||
                        BottomTabEnum.qfq_web_walk.name().equalsIgnoreCase(name) ||
                        BottomTabEnum.qfq_web_job.name().equalsIgnoreCase(name) ||
                        BottomTabEnum.qfq_web_idiom.name().equalsIgnoreCase(name) ||
                        BottomTabEnum.qfq_web_scrapcard.name().equalsIgnoreCase(name) ||
                        BottomTabEnum.qfq_web_lucky_turntable.name().equalsIgnoreCase(name) ||
                        BottomTabEnum.qfq_web_lucky_packet.name().equalsIgnoreCase(name) ||
                        BottomTabEnum.qfq_web_draw_packet.name().equalsIgnoreCase(name) ||
                        BottomTabEnum.qfq_web_withdraw.name().equalsIgnoreCase(name))
                    return new WebModule(name);
                // Any other name gets no module from this creator.
                return null;
            }

            @Override
            public int getDefaultResId() {
                // Picks the raw default page config for the flavour, using the _test variant when
                // BaseMyApplication.debug is set; with APP_TYPE "netflow" and debug off this is
                // netflow_default.
                switch (APP_TYPE) {
                    case "netflow":
                        return BaseMyApplication.debug ? vip.qufenqian.networkbao.R.raw.netflow_default_test : vip.qufenqian.networkbao.R.raw.netflow_default;
                    case "walk":
                        return BaseMyApplication.debug ? vip.qufenqian.networkbao.R.raw.walk_default_test : vip.qufenqian.networkbao.R.raw.walk_default;
                    case "redpacket":
                        return BaseMyApplication.debug ? vip.qufenqian.networkbao.R.raw.redpacket_default_test : vip.qufenqian.networkbao.R.raw.redpacket_default;
                }
                // 0 for a flavour not listed above.
                return 0;
            }

            @Override
            public int getReviewResId() {
                // Same choice as getDefaultResId, but among the audit resources.
                switch (APP_TYPE) {
                    case "netflow":
                        return BaseMyApplication.debug ? vip.qufenqian.networkbao.R.raw.netflow_audit_test : vip.qufenqian.networkbao.R.raw.netflow_audit;
                    case "walk":
                        return BaseMyApplication.debug ? vip.qufenqian.networkbao.R.raw.walk_audit_test : vip.qufenqian.networkbao.R.raw.walk_audit;
                    case "redpacket":
                        return BaseMyApplication.debug ? vip.qufenqian.networkbao.R.raw.redpacket_audit_test : vip.qufenqian.networkbao.R.raw.redpacket_audit;
                }
                return 0;
            }
        });
        super.onCreate(savedInstanceState);
        handler = new Handler();

        // Registered after super.onCreate; every @Subscribe method below runs on the main thread,
        // and onDestroy unregisters.
        EventBus.getDefault().register(this);

        // The same name is the target that requestRewardByType(1, …) sends to through
        // LocalBroadcaster.
        AdDialogUtil.registerNotification("qfqNotificationName4MainActivity");

        // ON_STOP and ON_START here come from the whole process, not this activity, so they fire
        // when the app as a whole leaves or returns to the foreground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(processObserver = new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            void onBackground() {
                //退到后台了
                ApplicationHolder.counter = 2;
                // The floating service is told the app is in the background only when the open
                // check passes and the current page is the netflow one.
                if (QfqSdkInnerApi.getApiManager().isAppOpen()) {
                    //只处理纯流量宝的情况
                    if (ApplicationHolder.isNetflowPage(qfqPager, APP_TYPE)) {
                        NetworkFloatingService.setAppInForeground(false);
                    }
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            void onForeground() {
                //切回来啦
                ApplicationHolder.counter = 1;
                if (ApplicationHolder.isNetflowPage(qfqPager, APP_TYPE)) {
                    // The two values differ only if the permission changed while away, and
                    // flipping the cached flag makes it equal the live one. Example: cached false,
                    // now granted, so the flag becomes true, the window is refreshed and
                    // OverlayPermissionEvent carries true.
                    if (overlayPermissionGranted != PermissionManager.canDrawOverlays(getApplicationContext())) {
                        overlayPermissionGranted = !overlayPermissionGranted;
                        NetworkFloatingService.refreshFloatingWindow(getApplicationContext());
                        EventBus.getDefault().post(new OverlayPermissionEvent("canDrawOverlays", overlayPermissionGranted));
                    }

                    // Unlike onBackground, the page check comes first here, so the foreground flag
                    // is set only on the netflow page with the open check passing.
                    if (QfqSdkInnerApi.getApiManager().isAppOpen()) {
                        NetworkFloatingService.setAppInForeground(true);
                    }
                }
                // Runs on every return, whatever page is showing.
                AppStateTracker.getInstance().onAppForeground();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The usage-access screen opened by UsagePermissionUtil.requestUsagePermission. The
        // web page gets 1 if access is now granted and 0 otherwise.
        if (requestCode == UsagePermissionUtil.REQUEST_CODE_USAGE_ACCESS) {
            int status = 0;
            //查询结果
            if (UsagePermissionUtil.hasUsagePermission(this.getApplicationContext())) {
                status = 1;
            }
            // The result reaches the netflow tab's web page only when that tab exists and its
            // fragment is attached with a WebView; otherwise the status is dropped, though a grant
            // still posts UsagePermissionEvent below.
            QfqFragmentModule netFlowModule = (QfqFragmentModule) qfqPager.getPage(BottomTabEnum.qfq_web_netflow.name());
            if (netFlowModule != null && netFlowModule.getFragment() != null) {
                MyQfqWebViewFragment f = (MyQfqWebViewFragment) netFlowModule.getFragment();
                if (f.isAdded() && f.getWebView() != null) {
                    // With access granted this runs javascript:getAppUsagePermission(1) in the
                    // page.
                    f.getWebView().loadUrl("javascript:getAppUsagePermission(" + status + ")");
                }
            }
            //查询成功
            if (status == 1) {
                EventBus.getDefault().post(new UsagePermissionEvent());
            }
        }
    }

    @Override
    public int getLayoutId() {
        return vip.qufenqian.networkbao.R.layout.activity_main;
    }

    @Override
    public boolean needLoadThreeDayNoInstallList() {
        return false;
    }

    @Override
    protected void onAdLoaded() {
        super.onAdLoaded();
        reportNetflowPage();
        // Services start here, after the first ad has loaded, not in onCreate.
        startBackgroundServices();

        if (!TextUtils.isEmpty(""))
            if (PermissionManager.hasPhonePermission(getApplicationContext()) &&
                    PermissionManager.hasStoragePermission(getApplicationContext())) {
                BxmAdSdk.initView(getApplicationContext(), "");
            }

        QfqSdkInnerApi.getApiManager().isAppOpen();

        // The extra "currCheckId" may name a tab to open; a negative position means the pager has
        // no such tab and the current page is kept.
        String pageName = null;
        if (getIntent() != null) {
            pageName = getIntent().getStringExtra("currCheckId");
        }
        if (!TextUtils.isEmpty(pageName)) {
            int pagePos = qfqPager.getPagePos(pageName);
            if (pagePos >= 0) {
                qfqPager.setCurPage(pagePos);
            }
        }
        // The launcher's "WiFi扫描" shortcut sets "scanWifi": the scan screen opens over the tabs.
        if (getIntent() != null && getIntent().getBooleanExtra("scanWifi", false)) {
            ActivityJumpUtils.jump(this, NetflowScanWifiActivity.class);
        }
    }

    private void reportNetflowPage() {
        ApplicationHolder.isNetflowPage(qfqPager, APP_TYPE);
    }

    private void startBackgroundServices() {
        switch (APP_TYPE) {
            case "netflow":
                // The service is both started and bound: the binding gives access to its binder,
                // and onDestroy drops only the binding.
                Intent floatServiceIntent = new Intent(this, NetworkFloatingService.class);
                NetworkFloatingService.refreshFloatingWindow(getApplicationContext());
                ServiceStarter.start(this, floatServiceIntent);
                bindService(floatServiceIntent, serviceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        floatingBinder = (NetworkFloatingService.FloatingBinder) service;
                        // Runs on each tick of the service: it reads the byte total, shows the
                        // difference since the last tick with "/s" appended, then records the pair
                        // and keeps the new total. Example: totals 5,000,000 then 5,051,200 give
                        // 51,200 bytes, formatted by AppUtils.formatBytes. On the first tick
                        // lastTrafficBytes is still 0, so the difference is the whole total.
                        floatingBinder.getService().setOnTickListener(() -> {
                            String formatSize;
                            long currentTrafficBytes = TimeUtil.getTotalBytes();
                            // Once the activity is finishing, display is skipped, but the totals
                            // below are still recorded and advanced.
                            if (!isFinishing() && !isDestroyed()) {
                                QfqFragmentModule netFlowModule = null;
                                if (qfqPager != null) {
                                    netFlowModule = (QfqFragmentModule) qfqPager.getPage(BottomTabEnum.qfq_web_netflow.name());
                                }
                                MyQfqWebViewFragment f = null;
                                if (netFlowModule != null && netFlowModule.getFragment() != null) {
                                    f = (MyQfqWebViewFragment) netFlowModule.getFragment();
                                }
                                // The floating window shows the speed only while the netflow page is not on screen
                                if (f == null || !f.isAdded() || f.isRemoving()) {
                                    if (floatingBinder != null) {
                                        formatSize = AppUtils.formatBytes(currentTrafficBytes - lastTrafficBytes) + "/s";
                                        floatingBinder.updateSpeed(formatSize);
                                    }
                                }
                            }
                            // Outside the finishing check, so lastTrafficBytes advances on every
                            // tick even when nothing is displayed.
                            TrafficRecorder.getInstance().record(currentTrafficBytes, lastTrafficBytes);
                            lastTrafficBytes = currentTrafficBytes;
                        });
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {

                    }
                }, Context.BIND_AUTO_CREATE);
                break;
            case "walk":
                // Same start-then-bind order as the netflow case.
                Intent walkIntent = new Intent(activityRef.get(), WalkingService.class);
                ServiceStarter.start(activityRef.get(), walkIntent);
                bindService(walkIntent, serviceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        walkingBinder = (WalkingService.WalkBinder) service;
                        // Pushes any step count received before the binding existed.
                        sendWalkingStep();
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {

                    }
                }, Context.BIND_AUTO_CREATE);
                break;
            case "redpacket":
                // The redpacket flavour only posts an ongoing notification on channel "netflow"
                // and binds nothing.
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,
                        "netflow")
                        .setSmallIcon(vip.qufenqian.networkbao.R.mipmap.ic_launcher)
                        .setOngoing(true)
                        .setTicker(getResources().getString(R.string.app_name) + " · 边玩边赚")
                        .setContentTitle("红包持续派送中")
                        .setContentText("您的拼手气红包已送达，点击查收>>")
                        .setSubText("边玩边赚")
                        .setVibrate(new long[]{0l})
                        .setSound(null)
                        .setPriority(5)
                        .setOnlyAlertOnce(true)
                        .setAutoCancel(false);

                // Built like the launcher's own intent, with NEW_TASK and RESET_TASK_IF_NEEDED, so
                // a tap brings this app's task forward on MainActivity.
                Intent notificationIntent = new Intent();
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                notificationIntent.setClass(this, MainActivity.class);
                notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                notificationIntent.setAction(Intent.ACTION_MAIN);

                // FLAG_UPDATE_CURRENT reuses a matching PendingIntent with request code 0 and
                // replaces its extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent
                        .FLAG_UPDATE_CURRENT);

                notificationBuilder.setContentIntent(pendingIntent);
                // The fixed id 1002 makes each call replace the earlier notification rather than
                // add another.
                notificationManager.notify(1002, notificationBuilder.build());
                break;
        }
    }

    @Override
    protected void loadingSplash() {
        // A non-empty unlockSource is logged as an unlock open, passed to the splash and then
        // cleared, so the next onResume does not start the splash again.
        if (!TextUtils.isEmpty(UnlockNotifyActivity.unlockSource)) {
            QfqInnerEventUtil.eventStatistics("unlock_open_app", "open_success");
        }
        QfqSplashManager.getInstance().registerQfqSplashCallback(this);
        QfqSplashManager.startSplash(this, UnlockNotifyActivity.unlockSource);
        UnlockNotifyActivity.unlockSource = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(""))
            BxmAdSdk.getBxmAdManager().onResume(bxmPlacementId);

        // Re-read on each resume, since location access can change in system settings while the
        // app is away.
        PermissionStateHolder.getInstance().setLocationGranted(PermissionManager.hasLocationPermission(getApplicationContext()));
        if (!TextUtils.isEmpty(UnlockNotifyActivity.unlockSource)) {
            loadingSplash();
        }
        // Cleaner data is refreshed only when the netflow page is current.
        if (ApplicationHolder.isNetflowPage(qfqPager, APP_TYPE)) {
            CleanerManager.getInstance().refresh(getApplicationContext());
        }
    }

    @Override
    public void onAdFinished(int position) {
        super.onAdFinished(position);
        // A stored value of 0 or less (0 is the default when nothing is stored) means the
        // first-run time was never written; once written it is kept.
        if (PrefUtils.getLong(getApplicationContext(), "FIRST_REGISTER_TIME", 0l) <= 0) {
            PrefUtils.putLong(getApplicationContext(),
                    "FIRST_REGISTER_TIME", System.currentTimeMillis());

        }
        // Asks for both location permissions; the answer arrives in onRequestPermissionsResult.
        PermissionManager.request(PermissionHost.from(this),
                new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
        // the welcome reward and the new-user sign-in (money mode), silently when there is none
        if (QfqSdkInnerApi.getApiManager().isAppOpen()) {
            requestRewardByType(1, false);
            requestRewardByType(2, false);
        }

        // The wallpaper screen is offered only when the live wallpaper is not running and the
        // stored expiry has passed. The expiry is renewed before opening, so a later onAdFinished
        // inside the new period skips this block; the listener is installed once and reused.
        if (!QfqLiveWallpaperManager.isRunning(getApplicationContext())) {
            if (ExpiryPrefs.isExpired(getApplicationContext(), "WALL_PAPER_TO_LAUNCH_EXPIRED_TIME")) {
                ExpiryPrefs.setExpiry(getApplicationContext(), "WALL_PAPER_TO_LAUNCH_EXPIRED_TIME", 12);
                QfqLiveWallpaperManager manager = QfqLiveWallpaperManager.getInstance();
                if (manager.getLiveWallpaperSettingListener() == null) {
                    manager.setLiveWallpaperSettingListener(new LiveWallpaperListener());
                }
                QfqLiveWallpaperManager.getInstance().openLiveWallpaper(MainActivity.this, 20015);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request made by PermissionManager.request. permissions and grantResults are parallel
        // arrays. Only the location entry updates the shared state.
        if (requestCode == PermissionManager.REQUEST_CODE) {
            // Example: permissions [FINE, COARSE] with grantResults [PERMISSION_GRANTED (0),
            // PERMISSION_DENIED (-1)]; only the index whose name equals TPermission.LOCATION's
            // string sets the state, true for 0 and false for -1.
            for (int i = 0; i < permissions.length; i++) {
                if (PermissionManager.TPermission.LOCATION.stringValue().equals(permissions[i])) {
                    PermissionStateHolder.getInstance().setLocationGranted(grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back does not finish the screen. With the open
        // check passing, an ad dialog leads to a reward video, and a successful video requests a
        // reward with signed empty params. Otherwise closeApp runs and the app exits whether it
        // succeeds or fails.
        if (QfqSdkInnerApi.getApiManager().isAppOpen()) {
            AdDialogUtil.showAdDialog(MainActivity.this, 4, () -> {
                AdDialogUtil.showRewardVideo(MainActivity.this, "back_reward", success -> {
                    if (success) {
                        ApiClient.getInstance().getService().requestMultipleReward(requestParams(null))
                                .enqueue(new MultipleRewardCallback(MainActivity.this));
                    }
                });
            });
        } else {
            QfqAdSdk.qfqInnerApiManager().closeApp(new QfqNativeEvent.IQfqResUseListener() {
                @Override
                public void success() {
                    ServiceStarter.exitApp(MainActivity.this);
                }

                @Override
                public void fail() {
                    ServiceStarter.exitApp(MainActivity.this);
                }
            });
        }
    }

    /**
     * Signs the JSON (an empty object when null) with QfqInnerEventUtil.sign, parses the signed
     * text back into JSON and flattens it into string pairs. A JSONException is printed and leaves
     * the map empty, since putAll is the last step in the try.
     */
    final HashMap<String, String> requestParams(JSONObject param) {
        HashMap<String, String> map = new HashMap<>();
        try {
            if (param == null) param = new JSONObject();
            JSONObject o = new JSONObject(QfqInnerEventUtil.sign(param.toString()));
            map.putAll(JsonMapUtil.toMap(o));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    protected void onDestroy() {
        try {
            // The whole cancel is wrapped so that a failure here cannot stop the unregistering
            // below.
            if (backgroundTask != null) {
                backgroundTask.cancel(true);
            }
            backgroundTask = null;
        } catch (Exception e) {
            //ignore
        }
        if (!TextUtils.isEmpty(""))
            BxmAdSdk.getBxmAdManager().onDestory(bxmPlacementId);

        // Undoes the registrations made in onCreate, so no event or process callback reaches this
        // destroyed instance.
        EventBus.getDefault().unregister(this);
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(processObserver);
        if (serviceConnection != null) {
            // The services keep running without this screen.
            if (floatingBinder != null) floatingBinder.getService().setOnTickListener(null);
            // The tick listener is cleared before unbinding, so the running service stops calling
            // a lambda that holds this activity.
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SpeedUpdateEvent event) {
        // Speed text that arrives before the floating service binds is dropped.
        if (floatingBinder != null) {
            floatingBinder.updateSpeed(event.getSpeedText());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StepCountEvent event) {
        // Any exception while storing or forwarding the count is swallowed.
        try {
            stepCount = event.steps;
            sendWalkingStep();
        } catch (Exception ignore) {
        }
    }

    private void sendWalkingStep() {
        if (walkingBinder != null) {
            // Sent as the count followed by "|": 3560 steps becomes "3560|".
            walkingBinder.updateStepInfo(stepCount + "|");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SignInCheckEvent event) {
        // Runs the sign-in check with notFoundTips true, so an already-claimed day shows a toast.
        requestRewardByType(2, true);
    }


    /**
     * Cancelled and cleared in onDestroy.
     */
    private AsyncLoadTask backgroundTask;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardEvent event) {
        // Only events with show set display an ad; the result callback does nothing.
        if (event != null && event.show) {
            AdDialogUtil.showAd(MainActivity.this, event.adType, success -> {
            });
        }
    }

    /**
     * requestType 1 broadcasts the notify URL under the name registered in onCreate; 2 fetches the
     * new-user sign-in; any other value does nothing.
     */
    private void requestRewardByType(int requestType, boolean notFoundTips) {
        switch (requestType) {
            case 1:
                LocalBroadcaster.getInstance().send(activityRef.get(), "qfqNotificationName4MainActivity", UrlConfig.getNotifyUrl());
                break;
            case 2: {
                QfqAdSdk.qfqInnerApiManager().getQfqDataWithPath(UrlConfig.getApiBaseUrl(), "GetNewUserSignIn", null, new QfqInnerApiManager.QfqRespListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            Gson gson = new Gson();
                            // The response is parsed into DrBaseDataModel<SingleModelInfo>; a
                            // missing model ends the handling without any UI.
                            DrBaseDataModel<SingleModelInfo> dataModel = gson.fromJson(jsonObject.toString(), new TypeToken<DrBaseDataModel<SingleModelInfo>>() {
                            }.getType());
                            if (dataModel == null || dataModel.model == null) return;

                            // Applies only when tomorrow is set and the running package matches
                            // the one checked here. The event is sticky, so subscribers that
                            // register later still get it; with no coins and notFoundTips true,
                            // the already-claimed toast shows.
                            if (dataModel.model.tomorrow && "vip.qufenqian.luckywalk".equals(getPackageName())) {
                                EventBus.getDefault().postSticky(new RewardSignInEvent());
                                if (dataModel.model.coin <= 0 && notFoundTips) {
                                    ToastUtil.show(MainActivity.this.getApplicationContext(), "今天已领，明天还有大红包等你哦");
                                }
                            }
                            // A positive coin amount starts the reward: a full-screen rain view is
                            // added over the content and removes itself when the rain stops, and
                            // 1000 ms later the reward dialog opens with its frame animation
                            // running.
                            if (dataModel.model.coin > 0) {
                                RedPacketRainView redpacketView = new RedPacketRainView(MainActivity.this.getApplicationContext());
                                redpacketView.setOnRedPacketRainStopListener(() -> {
                                    redpacketView.setVisibility(View.GONE);
                                    ((ViewGroup) redpacketView.getParent()).removeView(redpacketView);
                                });
                                MainActivity.this.addContentView(redpacketView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                redpacketView.startRain();

                                handler.postDelayed(() -> {
                                    final RewardDialog loginRewardDialog = new RewardDialog(activityRef.get(), vip.qufenqian.networkbao.R.layout.dialog_login_reward, vip.qufenqian.networkbao.R.style.QfqDialogTranslucentTheme);
                                    ImageView imageView = loginRewardDialog.findViewById(vip.qufenqian.networkbao.R.id.animIv);
                                    // The animIv image of dialog_login_reward is expected to hold
                                    // an AnimationDrawable for this cast.
                                    AnimationDrawable drawable = (AnimationDrawable) imageView.getDrawable();
                                    drawable.start();
                                    loginRewardDialog.setGuideListener(new LoginRewardListener(MainActivity.this));
                                    loginRewardDialog.show();
                                }, 1000);
                            }
                        } catch (Exception e) {
                            // Parsing or view errors are printed and the reward is skipped.
                            e.printStackTrace();
                        }
                    }

                    // Errors are ignored, so a failed request shows nothing.
                    @Override
                    public void onErrorResponse(String msg) {

                    }
                });
            }
            break;
        }
    }

    /**
     * A tapped push's action names the tab or page to show (a BottomTabEnum name), as a tab switch does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GeTuiPushEvent event) {
        // Tab names are compared case-sensitively here, unlike in the module creator; a null
        // pushMessage matches no tab.
        for (BottomTabEnum tab : BottomTabEnum.values()) {
            if (event.pushMessage != null && tab.name().equals(event.pushMessage.action)) {
                onMessageEvent(new TabSwitchEvent(tab));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TabSwitchEvent event) {
        if (event == null || qfqPager == null) return;

        BottomTabEnum bottomTab = event.getTab();
        // A tab present in the pager is selected. A missing tab other than netflow opens a
        // standalone web page for the six tabs handled below; a missing netflow tab, or job and
        // withdraw, does nothing.
        int pagePos = qfqPager.getPagePos(bottomTab.name());
        if (pagePos >= 0) {
            qfqPager.setCurPage(pagePos);
        } else if (bottomTab != BottomTabEnum.qfq_web_netflow) {
            if (bottomTab == BottomTabEnum.qfq_web_idiom) {
                // Example: with no idiom tab, getPagePos is negative and the idiom game opens as
                // its own page at the game base URL plus "game/idiom".
                WebPageLauncher.open(this, new MyWebConfig()
                        .setTitle("猜成语")
                        .setUrl(UrlConfig.getGameUrl() + "game/idiom")
                        .setStatusBarColor("#4e01d3")
                        .setHasRefresh(false));
            } else if (bottomTab == BottomTabEnum.qfq_web_scrapcard) {
                WebPageLauncher.open(this, new MyWebConfig()
                        .setTitle("刮刮卡")
                        .setUrl(UrlConfig.getGameUrl() + "game/scratchcard")
                        .setStatusBarColor("#f76a1a")
                        .setHasRefresh(false));
            } else if (bottomTab == BottomTabEnum.qfq_web_lucky_turntable) {
                WebPageLauncher.open(this, new MyWebConfig()
                        .setUrl(UrlConfig.getGameUrl() + "game/turntable")
                        .setStatusBarColor("#ffffff")
                        .setHasRefresh(false));
            } else if (bottomTab == BottomTabEnum.qfq_web_lucky_packet) {
                WebPageLauncher.open(this, new MyWebConfig()
                        .setTitle("手气红包")
                        .setUrl(UrlConfig.getWebBaseUrl() + "game/random/list")
                        .setStatusBarColor("#FC4C3F")
                        .setHasRefresh(false));
            } else if (bottomTab == BottomTabEnum.qfq_web_draw_packet) {
                // setUsedSelfActivity is set only for draw_packet and walk.
                WebPageLauncher.open(this, new MyWebConfig()
                        .setUrl(UrlConfig.getWebBaseUrl() + "game/lucky")
                        .setStatusBarColor("#f76a1a")
                        .setUsedSelfActivity()
                        .setHasRefresh(false));
            } else if (bottomTab == BottomTabEnum.qfq_web_walk) {
                // The walk page also carries its bottom tab name in the config.
                WebPageLauncher.open(this, new MyWebConfig()
                        .setUrl(UrlConfig.getWebBaseUrl() + "home/bbyq")
                        .setStatusBarColor("#f76a1a")
                        .setBottomTabName(BottomTabEnum.qfq_web_walk.name())
                        .setUsedSelfActivity()
                        .setHasRefresh(false));
            }
        }
    }
}
