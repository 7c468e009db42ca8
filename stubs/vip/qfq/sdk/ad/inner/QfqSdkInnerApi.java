/*
 * Stand-in for the company's ad/user SDK inner API (vip.qfq.sdk.ad.inner.QfqSdkInnerApi, not served).
 * isAppOpen ("money mode" on, review mode off) is the SharedPreferences boolean "app_open" in QfqAdSdk.PREFS_NAME,
 * default true. The template is loaded from the app's server (config.UrlConfig's base, path sdk/template) at SDK
 * init and kept (null when that request fails); the update check sends the app's version to sdk/update and hands
 * on the newer version that the server names, or null.
 */
package vip.qfq.sdk.ad.inner;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import org.json.JSONObject;

import config.UrlConfig;
import vip.qfq.sdk.ad.QfqAdSdk;
import vip.qfq.sdk.ad.inner.entities.QfqAppUpdateInfo;
import vip.qfq.sdk.ad.inner.entities.QfqUpdateInfoModel;
import vip.qfq.sdk.ad.model.QfqTemplate;

public abstract class QfqSdkInnerApi {
    private static final String TAG = "QfqSdkInnerApi";
    public static final String KEY_APP_OPEN = "app_open";
    private static final UpdateManager UPDATE_MANAGER = new UpdateManager();
    private static QfqTemplate template;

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
        return template;
    }

    /**
     * The init step of the SDK: the template from the server (whole numbers in its maps stay whole), or null when
     * the request fails; then done, on the main thread.
     */
    public static void loadTemplate(final Runnable done) {
        QfqInnerApiManager.getInstance().getQfqDataWithPath(UrlConfig.getApiBaseUrl(), "sdk/template", null, new QfqInnerApiManager.QfqRespListener() {
            @Override
            public void onErrorResponse(String message) {
                Log.w(TAG, "template:" + message);
                template = null;
                done.run();
            }

            @Override
            public void onResponse(JSONObject response) {
                JSONObject model = response.optInt("status", -1) == 0 ? response.optJSONObject("model") : null;
                template = model == null ? null : new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                        .create().fromJson(model.toString(), QfqTemplate.class);
                done.run();
            }
        });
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
         * Asks the server with the app's version name; the listener gets the newer version's info on the main
         * thread, or null when there is none or the request fails.
         */
        public void checkAppUpdateInfo(final UpdateInfoListener listener) {
            JSONObject params = new JSONObject();
            try {
                Context context = QfqAdSdk.getContext();
                params.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (Exception e) {
                Log.w(TAG, "version:" + e);
            }
            QfqInnerApiManager.getInstance().getQfqDataWithPath(UrlConfig.getApiBaseUrl(), "sdk/update", params, new QfqInnerApiManager.QfqRespListener() {
                @Override
                public void onErrorResponse(String message) {
                    listener.onUpdateInfo(null);
                }

                @Override
                public void onResponse(JSONObject response) {
                    listener.onUpdateInfo(((QfqAppUpdateInfo) new QfqAppUpdateInfo().jsonObjToJavaBean(response)).getModel());
                }
            });
        }
    }
}
