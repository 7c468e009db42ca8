/*
 * Stand-in for the company's ad/user SDK inner API (vip.qfq.sdk.ad.inner.QfqSdkInnerApi, not served).
 * isAppOpen ("money mode" on, review mode off) is the SharedPreferences boolean "app_open" in QfqAdSdk.PREFS_NAME,
 * default true; the server template is not fetched (null), and the update check finds no update.
 */
package vip.qfq.sdk.ad.inner;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import vip.qfq.sdk.ad.QfqAdSdk;
import vip.qfq.sdk.ad.inner.entities.QfqUpdateInfoModel;
import vip.qfq.sdk.ad.model.QfqTemplate;

public abstract class QfqSdkInnerApi {
    private static final String TAG = "QfqSdkInnerApi";
    public static final String KEY_APP_OPEN = "app_open";
    private static final UpdateManager UPDATE_MANAGER = new UpdateManager();

    public static QfqSdkInnerApi getApiManager() {
        return QfqInnerApiManager.getInstance();
    }

    public static UpdateManager getUpdateManager() {
        return UPDATE_MANAGER;
    }

    /**
     * For tests only: switches between money mode (true) and review mode (false).
     */
    public static void setAppOpen(Context context, boolean open) {
        QfqAdSdk.attach(context);
        QfqAdSdk.getPrefs().edit().putBoolean(KEY_APP_OPEN, open).commit();
    }

    public boolean isAppOpen() {
        SharedPreferences prefs = QfqAdSdk.getPrefs();
        return prefs == null || prefs.getBoolean(KEY_APP_OPEN, true);
    }

    public boolean isSdkReady() {
        return QfqAdSdk.isReady();
    }

    public QfqTemplate getQfqTemplateConfig() {
        return null;
    }

    public void userWritePermissionReject(boolean reject) {
        Log.d(TAG, "userWritePermissionReject:" + reject);
    }

    public void userImeiReject(boolean reject) {
        Log.d(TAG, "userImeiReject:" + reject);
    }

    public abstract void postQfqDataWithPath(String baseUrl, String path, JSONObject params, QfqInnerApiManager.QfqRespListener listener);

    public static class UpdateManager {
        public interface UpdateInfoListener {
            void onUpdateInfo(QfqUpdateInfoModel updateInfo);
        }

        /**
         * No update is ever found: the listener gets null on the main thread.
         */
        public void checkAppUpdateInfo(final UpdateInfoListener listener) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onUpdateInfo(null));
        }
    }
}
