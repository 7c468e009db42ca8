/*
 * Stand-in for the company's ad/user SDK entry point (vip.qfq.sdk.ad.QfqAdSdk, not served): init loads the template
 * from the server (QfqSdkInnerApi.loadTemplate), then succeeds on the main thread, the user manager logs in a local
 * user, the ad manager shows placeholder ads, and the server calls go through QfqInnerApiManager over real HTTP.
 * Like the network SDK it stands for, init, login and the splash ad fail while the phone has no active network.
 */
package vip.qfq.sdk.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import vip.qfq.sdk.ad.inner.QfqInnerApiManager;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;

public class QfqAdSdk {
    /**
     * SharedPreferences file of the stand-in SDK (keys "app_open" and "user_id").
     */
    public static final String PREFS_NAME = "qfq_sdk";

    private static Context appContext;
    private static QfqConfig config;
    private static boolean ready;
    private static final QfqAdManager AD_MANAGER = new QfqAdManager();
    private static final QfqUserManager USER_MANAGER = new QfqUserManager();

    public static void init(Context context, QfqConfig qfqConfig, boolean storageGranted, QfqInitializeCallback callback) {
        attach(context);
        config = qfqConfig;
        reloadSdk(storageGranted, callback);
    }

    /**
     * The stand-in needs no storage permission: a (re)load with an active network succeeds once the template request
     * is answered, reported on the main thread.
     */
    public static void reloadSdk(boolean storageGranted, final QfqInitializeCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isOnline()) {
                callback.onQfqInitFailed("网络不可用");
                return;
            }
            QfqSdkInnerApi.loadTemplate(() -> {
                ready = true;
                callback.onQfqInitSucceed();
            });
        });
    }

    public static QfqAdManager getAdManager() {
        return AD_MANAGER;
    }

    public static QfqUserManager getUserManager() {
        return USER_MANAGER;
    }

    public static QfqInnerApiManager qfqInnerApiManager() {
        return QfqInnerApiManager.getInstance();
    }

    /**
     * Keeps the application context that the SDK's settings live in (init, and the test setter of isAppOpen).
     */
    public static void attach(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The SDK's settings, or null before any context is known.
     */
    public static SharedPreferences getPrefs() {
        return appContext == null ? null : appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Context getContext() {
        return appContext;
    }

    public static QfqConfig getConfig() {
        return config;
    }

    public static boolean isReady() {
        return ready;
    }

    /**
     * Whether the phone has an active, connected network (checked when a request runs).
     */
    static boolean isOnline() {
        ConnectivityManager manager = appContext == null ? null : (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
