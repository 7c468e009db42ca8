/*
 * Stand-in for the company's ad/user SDK login manager (vip.qfq.sdk.ad.QfqUserManager, not served): login
 * succeeds for a local user whose id is made once (a random UUID) and kept in the SDK's SharedPreferences; it
 * fails without an active network. Binding a channel member asks, through the bind listener, for the template's
 * WeChat mini program with a path naming the member.
 */
package vip.qfq.sdk.ad;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.UUID;

import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qfq.sdk.ad.model.QfqTemplate;
import vip.qfq.sdk.ad.model.QfqUserInfo;

public class QfqUserManager {
    /**
     * Key of the local user's id in QfqAdSdk.PREFS_NAME.
     */
    public static final String KEY_USER_ID = "user_id";

    public interface UserListener {
        void loginFailed(String errorMsg);

        void loginSucceed(QfqUserInfo qfqUserInfo);
    }

    /**
     * Called by the SDK when the user has to bind WeChat through a mini program.
     */
    public interface WxBindListener {
        void onBindWx(String userName, String path);
    }

    private WxBindListener wxBindListener;

    QfqUserManager() {
    }

    public void login(UserListener listener) {
        login(null, listener);
    }

    /**
     * Every login is the same local user; with a member, the WeChat bind is asked for once the user is logged in
     * (when a bind listener is set and the template names the mini program).
     */
    public void login(String member, final UserListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            SharedPreferences prefs = QfqAdSdk.getPrefs();
            if (prefs == null) {
                listener.loginFailed("SDK未初始化");
                return;
            }
            if (!QfqAdSdk.isOnline()) {
                listener.loginFailed("网络不可用");
                return;
            }
            String userId = prefs.getString(KEY_USER_ID, null);
            if (TextUtils.isEmpty(userId)) {
                userId = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_USER_ID, userId).apply();
            }
            listener.loginSucceed(new QfqUserInfo(userId));
            QfqTemplate template = QfqSdkInnerApi.getApiManager().getQfqTemplateConfig();
            if (!TextUtils.isEmpty(member) && wxBindListener != null && template != null
                    && !TextUtils.isEmpty(template.getWeChatMiniProgramID())) {
                wxBindListener.onBindWx(template.getWeChatMiniProgramID(), "pages/bind/index?member=" + Uri.encode(member));
            }
        });
    }

    public void setWxBindListener(WxBindListener listener) {
        wxBindListener = listener;
    }
}
