/*
 * Runs an app's splash ad: one shared instance keeps the splash config in LiveData, loads an ad
 * into a given container, and passes show and finish events on to registered callbacks. In the
 * main process, init loads the config and watches the whole process's start and stop. On a return
 * to the foreground after a longer stay in the background than the config allows, it opens the
 * splash screen again with the background code. A primary load starts a 7-second main-thread timer
 * that reports APP_TIMEOUT unless a show or another finish cancels it first. Callbacks are removed
 * as soon as they hear a finish, so each registration receives at most one.
 */
package vip.qfq.component.splash;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

import vip.qfq.component.util.QfqActivityUtil;
import vip.qfq.component.util.QfqPreferencesUtil;
import vip.qfq.component.util.QfqStringUtil;
import vip.qfq.component.util.QfqSystemUtil;
import vip.qfq.sdk.ad.QfqAdSdk;
import vip.qfq.sdk.ad.QfqSplashAdLoader;
import vip.qfq.sdk.ad.inner.QfqInnerApiManager;
import vip.qfq.sdk.ad.inner.QfqInnerEventUtil;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qfq.sdk.ad.model.QfqAdSlot;

public class QfqSplashManager {
    private static final String TAG = QfqSplashManager.class.getSimpleName();
    private static final String QFQ_SPLASH_CONFIG_KEY = "qfq_splash_config";
    private static final String DEFAULT_BACKGROUND_SPLASH_CODE= "splash2";
    public static final String DEFAULT_SPLASH_CODE = "splash";
    /**
     * Message id the timer posts; clearTimeout checks only for this id but then empties the
     * handler's whole queue.
     */
    private static final int TIMEOUT_MSG = 46;
    private static final QfqSplashManager INSTANCE = new QfqSplashManager();

    /**
     * Set from System.nanoTime() on ON_STOP and reset to 0 on ON_START; 0 means no background stay
     * is being timed, which isBackgroundTimeout reads as no timeout.
     */
    private long backgroundTime;
    private QfqSplashIntercept intercept;
    private final List<QfqSplashCallback> callbackList;
    private final MutableLiveData<QfqSplashConfig> config;

    /**
     * Bound to the main looper, so the timeout runs on the UI thread, the same thread the
     * lifecycle observers and LiveData.setValue use.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == TIMEOUT_MSG) {
                // 广告请求超时
                notifyAdFinished(QfqSplashCallback.APP_TIMEOUT);
                // The finish is reported before this event is logged; notifyAdFinished skips
                // clearTimeout for APP_TIMEOUT because this message has already been delivered and
                // there is nothing left to cancel.
                QfqInnerEventUtil.eventStatistics("AppStartSplashTimer", "end");
            }
        }
    };

    private QfqSplashManager() {
        callbackList = new ArrayList<>();
        config = new MutableLiveData<>();
    }

    /**
     * Does nothing unless a timer is pending, so later calls after a show or finish log no second
     * "close" event.
     */
    private void clearTimeout() {
        if (!timeoutHandler.hasMessages(TIMEOUT_MSG)) {
            return;
        }
        timeoutHandler.removeCallbacksAndMessages(null);
        QfqInnerEventUtil.eventStatistics("AppStartSplashTimer", "close");
    }

    public static QfqSplashManager getInstance() {
        return INSTANCE;
    }

    /*
     * 从本地加载广告配置
     */
    private void loadConfigFromLocal(Context context, QfqSplashConfig config) {
        Log.d(TAG, "loadConfigFromLocal");
        if (config == null) {
            // 去缓存中拿数据，没有取默认值
            Log.d(TAG, "从缓存中获取配置");
            String configString = QfqPreferencesUtil.getString(context, QFQ_SPLASH_CONFIG_KEY);
            config = QfqStringUtil.fromJson(configString, QfqSplashConfig.class);
        }
        if (config == null) {
            // 缓存数据未配置
            Log.d(TAG, "使用默认配置");
            config = new QfqSplashConfig();
        }
        this.config.setValue(config);
    }

    /*
     * 从网络加载广告配置
     */
    private void loadConfigFromNetwork(final Context context, final QfqSplashConfig currentConfig) {
        Log.d(TAG, "从网络加载配置");
        QfqSdkInnerApi.getApiManager().postQfqDataWithPath(null, null, null, new QfqInnerApiManager.QfqRespListener() {

            @Override
            public void onErrorResponse(String message) {
                Log.e(TAG, "onErrorResponse:[message=" + message + "]");
                // 读取本地配置
                loadConfigFromLocal(context, currentConfig);
            }

            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "onResponse:[response=" + response.toString() + "]");
                final QfqSplashConfig resConfig = null;
                // 保存配置
                saveQfqSplashConfig(context, resConfig);
            }
        });
    }

    /**
     * Each callback is removed through the iterator right after it is called, so the list is empty
     * once any finish is reported, and a later finish (for example a skip after APP_TIMEOUT)
     * reaches nobody.
     */
    private void notifyAdFinished(int code) {
        if (code != QfqSplashCallback.APP_TIMEOUT) {
            clearTimeout();
        }
        final Iterator<QfqSplashCallback> iterator = callbackList.iterator();
        while (iterator.hasNext()) {
            final QfqSplashCallback callback = iterator.next();
            callback.onAdFinished(code);
            iterator.remove();
        }
    }

    /**
     * Cancels the timer so an ad that shows late is not cut off by APP_TIMEOUT; callbacks stay
     * registered so they still hear the finish that follows.
     */
    private void notifyAdShow(String splashCode) {
        clearTimeout();
        for (QfqSplashCallback callback : callbackList) {
            callback.onAdShow(splashCode);
        }
    }

    /**
     * Falls back to a fresh default when nothing has been published yet, for example before init,
     * without storing it.
     */
    QfqSplashConfig getConfig() {
        QfqSplashConfig config = this.config.getValue();
        if (config == null) {
            config = new QfqSplashConfig();
        }
        return config;
    }

    public QfqSplashIntercept getIntercept() {
        // A callback set with setIntercept takes precedence over the one carried in the config.
        return intercept != null ? intercept : getConfig().getIntercept();
    }

    public LiveData<QfqSplashConfig> getLiveConfig() {
        return config;
    }

    // 加载SPLASH配置并监听前后台切换
    public void init(Application application) {
        init(application, null);
    }

    public void init(final Application application, QfqSplashConfig config) {
        // In other processes nothing is loaded or observed, so the config stays null there and
        // isBackgroundTimeout always returns false.
        if (!QfqSystemUtil.isMainProcess(application)) {
            return;
        }
        loadConfigFromLocal(application, config);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            void onBackground() {
                Log.d(TAG, "onBackground");
                // nanoTime is monotonic, so changes to the wall clock do not distort the measured
                // background time.
                backgroundTime = System.nanoTime();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            void onForeground() {
                Log.d(TAG, "onForeground");
                if (isBackgroundTimeout()) {
                    // 超过了后台的最大驻留时间，启动一次热启动
                    startSplash(application, DEFAULT_BACKGROUND_SPLASH_CODE);
                }
                // Reset after the check so that a later start without a stop in between cannot
                // reuse an old timestamp.
                backgroundTime = 0;
            }
        });
    }

    public boolean isBackgroundTimeout() {
        QfqSplashConfig config = this.config.getValue();
        if (config == null || !config.isSupportTimeoutStarted()) {
            return false;
        }
        if (backgroundTime == 0) {
            return false;
        }
        // Converts nanoseconds to milliseconds and compares strictly: after 90 seconds in the
        // background the difference is 90,000,000,000 ns, or 90,000 ms, which is a timeout when
        // getMaxTimeout() returns 60,000.
        return (System.nanoTime() - backgroundTime) / 1000000 > config.getMaxTimeout();
    }

    /**
     * The public entry always performs the primary load, with no backup channel, which is the only
     * kind that starts the timer.
     */
    public void loadSplash(AppCompatActivity activity, ViewGroup container, String code) {
        loadSplash(activity, container, code, null);
    }

    private void loadSplash(final AppCompatActivity activity,
                           final ViewGroup container,
                           final String code,
                           final String backupChannel) {
        Log.i(TAG, "loadSplash:[code=" + code + "]");
        QfqAdSlot adSlot = new QfqAdSlot.Builder().adCode(code).adViewAcceptedSize(1080, 1920).build();
        QfqSplashAdLoader loader;
        final String statisticsChannel;
        // A backup load starts no timer of its own and runs under the primary's: if the primary
        // fails after 3 seconds, the backup has the remaining 4 seconds before APP_TIMEOUT.
        if (TextUtils.isEmpty(backupChannel)) {
            timeoutHandler.sendEmptyMessageDelayed(TIMEOUT_MSG, 7 * 1000);
            Log.i("SPLASH_TEST", "timer start");
            QfqInnerEventUtil.eventStatistics("AppStartSplashTimer", "start");
            loader = QfqAdSdk.getAdManager().createSplashAdLoader(adSlot, activity);
            // Prefixes every event of this load, giving names such as "default_load" or
            // "<backupChannel>_show".
            statisticsChannel = "default";
        } else {
            loader = QfqAdSdk.getAdManager().createBackupSplashAdLoader(adSlot, backupChannel , activity);
            statisticsChannel = backupChannel;
        }
        if (loader == null) {
            Log.w(TAG, "loadSplash:无法获取QfqSplashAdLoader");
            // A missing loader reports ERROR at once, and because ERROR is not APP_TIMEOUT this
            // also cancels the timer just started.
            notifyAdFinished(QfqSplashCallback.ERROR);
            QfqInnerEventUtil.eventStatistics("AppStartSplash", statisticsChannel + "_error");
            return;
        }

        QfqInnerEventUtil.eventStatistics("AppStartSplash", statisticsChannel + "_load");
        loader.loadSplashAd(container, new QfqSplashAdLoader.SplashAdListener() {
            @Override
            public void onAdClicked() {
                Log.d(TAG, "onAdClicked");
            }

            @Override
            public void onAdShow() {
                Log.d(TAG, "onAdShow");
                notifyAdShow(code);
                QfqInnerEventUtil.eventStatistics("AppStartSplash", statisticsChannel + "_show");
            }

            @Override
            public void onError(int errorCode, String message, String fallbackChannel) {
                Log.e(TAG, "onError:[code=" + errorCode + ", message=" + message + ", fallbackChannel=" + fallbackChannel + "]");
                // Falls back at most once: only the primary load may retry, and only when the error
                // names a backup channel to load from.
                if (TextUtils.isEmpty(backupChannel) && !TextUtils.isEmpty(fallbackChannel)) {
                    loadSplash(activity, container, code, fallbackChannel);
                } else {
                    notifyAdFinished(QfqSplashCallback.ERROR);
                }
                // The error event is logged under the channel that failed, even when a fallback
                // load follows.
                QfqInnerEventUtil.eventStatistics("AppStartSplash", statisticsChannel + "_error");
            }

            @Override
            public void onSkip() {
                Log.d(TAG, "onSkip");
                notifyAdFinished(QfqSplashCallback.SKIP);
                QfqInnerEventUtil.eventStatistics("AppStartSplash", statisticsChannel + "_close");
            }

            @Override
            public void onTimeout() {
                Log.d(TAG, "onTimeout");
                // Skip and timeout both log "_close" but pass callers different finish codes.
                notifyAdFinished(QfqSplashCallback.TIMEOUT);
                QfqInnerEventUtil.eventStatistics("AppStartSplash", statisticsChannel + "_close");
            }
        });
    }

    public static void startSplash(Context context) {
        startSplash(context, null);
    }

    /**
     * The intercept is asked first; when it refuses, callbacks get INTERCEPT and nothing is
     * launched. Otherwise the splash code travels as the "code" extra, either straight to
     * QfqSplashActivity when checkAppTasks passes or through the app's launcher intent.
     */
    public static void startSplash(Context context, String code) {
        Log.d(TAG, "startSplash");
        QfqSplashIntercept intercept = getInstance().getIntercept();
        if (intercept != null && !intercept.canStartSplash(code)) {
            Log.d(TAG, "splash intercepted");
            getInstance().notifyAdFinished(QfqSplashCallback.INTERCEPT);
            return;
        }
        if (QfqSystemUtil.checkAppTasks(context)) {
            Bundle bundle = new Bundle();
            bundle.putString("code", code);
            Intent intent = new Intent(context, QfqSplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtras(bundle);
            QfqActivityUtil.startActivity(context, intent);
        } else {
            sendSplashIntent(context, code);
        }
        // Together with FLAG_ACTIVITY_NO_ANIMATION this removes the transition animation when the
        // caller is an Activity.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /**
     * Gives up silently when the package has no launcher intent; the request code comes from a
     * Random seeded with nanoTime, so successive calls are unlikely to match an existing
     * PendingIntent.
     */
    private static void sendSplashIntent(Context context, String code) {
        Log.i(TAG, "sendSplashIntent:[code=" + code + "]");
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null) {
            Log.w(TAG, "获取launchIntent失败");
            return;
        }
        launchIntent.putExtra("code", code);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, new Random(System.nanoTime()).nextInt(), launchIntent, 0);
        try {
            Log.d(TAG, "发送PendingIntent");
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
            Log.w(TAG, "PendingIntent发送失败:" + e.getMessage());
        }
    }

    /**
     * Null and already-registered callbacks (compared with equals) are ignored, so a callback is
     * never called twice for one event.
     */
    public void registerQfqSplashCallback(QfqSplashCallback callback) {
        Log.d(TAG, "registerQfqSplashCallback");
        if (callback == null) {
            return;
        }
        if (callbackList.contains(callback)) {
            return;
        }
        callbackList.add(callback);
        // A screen that registers itself is dropped when it is destroyed, so a closed screen hears no later splash.
        if (callback instanceof LifecycleOwner) {
            ((LifecycleOwner) callback).getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                void onDestroy() {
                    callbackList.remove(callback);
                }
            });
        }
    }

    /**
     * Writes to preferences only when the context, the config and its JSON are all non-empty, then
     * publishes the config, so observers and the next local load both see it.
     */
    public void saveQfqSplashConfig(Context context, QfqSplashConfig config) {
        Log.d(TAG, "保存配置文件");
        if (context == null || config == null) {
            return;
        }
        String configJson = QfqStringUtil.toJson(config);
        if (TextUtils.isEmpty(configJson)) {
            return;
        }
        QfqPreferencesUtil.putString(context, QFQ_SPLASH_CONFIG_KEY, configJson);
        this.config.setValue(config);
    }

    /**
     * Passing null removes the override, so getIntercept falls back to the config's intercept.
     */
    public void setIntercept(QfqSplashIntercept intercept) {
        this.intercept = intercept;
    }

}
