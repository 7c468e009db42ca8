/*
 * Stand-in for the company's ad/user SDK event and signing helpers (vip.qfq.sdk.ad.inner.QfqInnerEventUtil, not
 * served): events are logged; sign adds appId, channel, userId, timestamp and an MD5 "sign" of the other fields.
 */
package vip.qfq.sdk.ad.inner;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Iterator;
import java.util.TreeMap;

import vip.qfq.sdk.ad.QfqAdSdk;
import vip.qfq.sdk.ad.QfqConfig;
import vip.qfq.sdk.ad.QfqUserManager;

public class QfqInnerEventUtil {
    private static final String TAG = "QfqInnerEventUtil";

    public static void eventStatistics(String event, String action) {
        Log.d(TAG, "event:" + event + "/" + action);
    }

    /**
     * Applies the status bar colour (when given) and dark or light status bar icons to the activity's window.
     */
    public static void updateStatusBarState(Activity activity, boolean enable, String color, boolean darkFont) {
        if (activity == null || !enable) {
            return;
        }
        if (!TextUtils.isEmpty(color)) {
            activity.getWindow().setStatusBarColor(Color.parseColor(color));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static String getChannelId() {
        QfqConfig config = QfqAdSdk.getConfig();
        return config == null ? null : config.getAppChannel();
    }

    public static String getAppId() {
        QfqConfig config = QfqAdSdk.getConfig();
        return config == null ? null : config.getAppId();
    }

    /**
     * The input's fields plus appId, channel, userId (the local user, empty before the first login) and
     * timestamp; "sign" is the lowercase hex MD5 of all other fields sorted by key, as k=v joined with '&'.
     * Input that is not a JSON object counts as {}.
     */
    public static String sign(String json) {
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (Exception e) {
            object = new JSONObject();
        }
        SharedPreferences prefs = QfqAdSdk.getPrefs();
        try {
            object.remove("sign");
            object.put("appId", nonNull(getAppId()));
            object.put("channel", nonNull(getChannelId()));
            object.put("userId", prefs == null ? "" : prefs.getString(QfqUserManager.KEY_USER_ID, ""));
            object.put("timestamp", System.currentTimeMillis());
            TreeMap<String, String> sorted = new TreeMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                sorted.put(key, String.valueOf(object.opt(key)));
            }
            StringBuilder text = new StringBuilder();
            for (String key : sorted.keySet()) {
                if (text.length() > 0) {
                    text.append('&');
                }
                text.append(key).append('=').append(sorted.get(key));
            }
            object.put("sign", md5(text.toString()));
        } catch (Exception e) {
            Log.e(TAG, "sign", e);
        }
        return object.toString();
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
