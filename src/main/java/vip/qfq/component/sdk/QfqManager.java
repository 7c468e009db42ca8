/*
 * Process-wide singleton that drives SDK startup for the app. init must run first in the main
 * process: it stores the config, resolves the channel, builds the ad SDK callback and reads the
 * storage permission flag. initSdk then starts QfqAdSdk with that callback, and reloadSdk restarts
 * it once permission is granted later. On ad SDK success the callback sets up Umeng, logs the user
 * in and wires WeChat mini-program launching. The login outcome, or an SDK failure, is passed to
 * QfqSdkInitCallback listeners, and a LiveData tracks whether the app is in the foreground.
 */
package vip.qfq.component.sdk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.bytedance.hume.readapk.HumeSDK;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import vip.qfq.component.R;
import vip.qfq.component.navigation.QfqModuleManager;
import vip.qfq.component.scheme.QfqSchemeCallback;
import vip.qfq.component.util.QfqPreferencesUtil;
import vip.qfq.component.util.QfqSystemUtil;
import vip.qufenqian.crayfish.application.BaseMyApplication;
import vip.qufenqian.crayfish.util.ToastUtil;
import vip.qfq.sdk.ad.QfqAdSdk;
import vip.qfq.sdk.ad.QfqConfig;
import vip.qfq.sdk.ad.QfqInitializeCallback;
import vip.qfq.sdk.ad.QfqUserManager;
import vip.qfq.sdk.ad.inner.QfqInnerEventUtil;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qfq.sdk.ad.model.QfqTemplate;
import vip.qfq.sdk.ad.model.QfqUserInfo;

public class QfqManager {
    private static final String TAG = "QfqManager";
    private final static QfqManager INSTANCE = new QfqManager();
    /**
     * Null until the first lifecycle event after attachToLifecycle; isAppForeground reads null as
     * false.
     */
    private static final MutableLiveData<Boolean> isForeground = new MutableLiveData<>();

    /**
     * 监听应用是否处于前台
     */
    private void attachToLifecycle() {
        // ProcessLifecycleOwner sends ON_START when the first activity starts and ON_STOP shortly
        // after the last one stops, so the flag follows the whole app rather than one screen;
        // setValue needs the main thread, where these events arrive.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
            @SuppressWarnings("unused")
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            void onBackground() {
                isForeground.setValue(false);
            }

            @SuppressWarnings("unused")
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            void onForeground() {
                isForeground.setValue(true);
            }
        });
    }

    /**
     * 检查存储权限
     *
     * @param context 上下文
     * @return 是否已授权
     */
    private static boolean checkPermission(Context context) {
        // Below API 23 storage permissions are granted at install, so the check passes; otherwise
        // both write and read must be granted, because && binds tighter than ||.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取渠道号
     *
     * @param context 上下文
     * @return 渠道号
     */
    private static String getChannelID(Context context) {
        String channelID = getUmengChannelID(context);
        // When the manifest's UMENG_CHANNEL is "0", the channel from HumeSDK is used if it is
        // non-empty; any other value, including null from a failed lookup, is returned as is.
        if("0".equals(channelID)) {
            String humeChannel = HumeSDK.getChannel(context);
            if(!TextUtils.isEmpty(humeChannel))
                channelID = humeChannel;
        }
        return channelID;
    }

    public static QfqManager getInstance() {
        return INSTANCE;
    }

    /**
     * 获取友盟渠道号
     *
     * @param context 上下文
     * @return 渠道号
     */
    private static String getUmengChannelID(Context context) {
        String channelID = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf on an Object turns a missing key into the text "null" and a numeric
            // value into its decimal text; a missing metaData bundle throws, is caught below, and
            // leaves null.
            channelID = String.valueOf(info.metaData.get("UMENG_CHANNEL"));
        } catch (Exception e) {
            Log.w(TAG, "获取友盟渠道失败:" + e.getMessage());
        }
        return channelID;
    }

    /**
     * 判断是否已经请求过文件相关动态权限
     *
     * @param context 上下文
     * @return ture：已经请求过或同意，false：未请求或拒绝
     */
    private static boolean initPermissionFlag(Context context) {
        String hasRequestPermission = "hasRequestPermission";
        // Once true is stored it sticks, and later calls return true without checking permissions.
        // A false result is stored but checked again next time.
        if (QfqPreferencesUtil.getBoolean(context, hasRequestPermission, false)) {
            return true;
        }
        boolean flag = checkPermission(context);
        QfqPreferencesUtil.putBoolean(context, hasRequestPermission, flag);
        return flag;
    }

    /**
     * 初始化优盟sdk
     *
     * @param context   上下文
     * @param sdkConfig 参数
     */
    private static void initUmengSdk(Context context, QfqSdkConfig sdkConfig) {
        Log.d(TAG, "initUmengSdk");
        String umengSecret = sdkConfig.getUmengSecret();
        // Without a secret, neither analytics nor push is set up.
        if (TextUtils.isEmpty(umengSecret)) {
            Log.w(TAG, "缺少友盟配置");
            return;
        }
        // 初始化友盟
        UMConfigure.setLogEnabled(sdkConfig.isDebug());
        // The channel is read through getAppChannel, so a channel reported by the ad SDK overrides
        // the one resolved in init.
        UMConfigure.init(context, null, sdkConfig.getAppChannel(), UMConfigure.DEVICE_TYPE_PHONE, umengSecret);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        // Push is registered only when a push activity name is set; UmengNotificationHandler
        // matches that name when a notification is tapped.
        if (!TextUtils.isEmpty(sdkConfig.getPushActivityName())) {
            registerUmengPush(context);
        }
    }

    /**
     * 初始化微信
     *
     * @param context 上下文
     */
    private static void initWeChat(final Context context) {
        Log.d(TAG, "initWeChat");
        QfqUserManager userManager = QfqAdSdk.getUserManager();
        // Without a template or a WeChat app id, no bind listener is set and wxAppId is left
        // unchanged.
        QfqTemplate template = QfqModuleManager.getInstance().getTemplate(context);

        if (template != null) {
            final String weChatAppID = template.getWeChatAppID();
            if (!TextUtils.isEmpty(weChatAppID)) {
                // The app's WeChat id, which its share (ShareWXUtil) uses too.
                BaseMyApplication.wxAppId = weChatAppID;
                // Each time the listener fires, it creates an IWXAPI for this app id and sends a
                // launch request for the given mini-program user name and page path.
                userManager.setWxBindListener((userName, path) -> {
                    IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, weChatAppID);
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = userName; // 填小程序原始id
                    req.path = path; // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
                    req.miniprogramType = 0; // 正式版
                    iwxapi.sendReq(req);
                });
            }
        }
    }

    /**
     * @return 当前app是否前台
     */
    public static boolean isAppForeground() {
        // Null before the first lifecycle event, which counts as not in the foreground.
        Boolean value = isForeground.getValue();
        if (value != null) {
            return value;
        }
        return false;
    }

    /**
     * 监听app是否前台
     *
     * @return LiveData
     */
    public static LiveData<Boolean> isForeground() {
        return isForeground;
    }

    /**
     * 注册友盟推送
     *
     * @param context 上下文
     */
    private static void registerUmengPush(Context context) {
        PushAgent pushAgent = PushAgent.getInstance(context);

        //设置声音
        pushAgent.setNotificationPlaySound(1);

        pushAgent.setNotificationPlaySound(2);

        pushAgent.setNotificationPlaySound(0);

        //设置呼吸灯
        pushAgent.setNotificationPlayLights(2);

        //设置震动
        pushAgent.setNotificationPlayVibrate(2);

        //拦截友盟的推送消息
        pushAgent.setMessageHandler(new UmengPushHandler());

        // Taps on notifications go to UmengNotificationHandler, which turns payloads into
        // GeTuiPushEvent posts.
        pushAgent.setNotificationClickHandler(new UmengNotificationHandler());

        //设置免打扰模式
        pushAgent.setNoDisturbMode(0, 0, 0, 0);

        // The registration result is only logged and has no effect on the init result sent to
        // listeners.
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onFailure(String code, String msg) {
                Log.w(TAG, "友盟推送注册失败:[code=" + code + ", msg=" + msg + "]");
            }

            @Override
            public void onSuccess(String deviceToken) {
                // 注册成功
                Log.d(TAG, "友盟推送注册成功:" + deviceToken);
            }
        });
    }

    /**
     * Listeners waiting for the init result; they stay after a failure, so they also hear a later
     * attempt, and are cleared after a success.
     */
    private final List<QfqSdkInitCallback> callbackList = new ArrayList<>();

    private QfqInitializeCallback mCallback;

    private QfqSdkConfig mConfig;

    /**
     * Null before the first result and while an attempt is pending; true or false once
     * notifySdkInitResult runs. initSdk and reloadSdk reset it to null.
     */
    private Boolean initSuccess = null;

    /**
     * True once storage permission was granted or recorded. It chooses the flag initSdk passes to
     * QfqAdSdk.init and whether reloadSdk has anything to do.
     */
    private boolean permissionFlag;

    private QfqSchemeCallback qfqSchemeCallback;

    private QfqManager() {

    }

    /**
     * 增加回调
     *
     * @param sdkInitCallback 回调接口
     */
    public void addCallback(QfqSdkInitCallback sdkInitCallback) {
        Log.i(TAG, "addCallback:" + Thread.currentThread().getName());
        // Removing first keeps a listener from being stored twice. If a result is already known,
        // the listener is told at once and still added, so it also hears any later result.
        callbackList.remove(sdkInitCallback);
        if (initSuccess != null) {
            sdkInitCallback.onResult(initSuccess);
        }
        callbackList.add(sdkInitCallback);
    }

    public QfqSdkConfig getConfig() {
        return mConfig;
    }

    public QfqSchemeCallback getQfqSchemeCallback() {
        return qfqSchemeCallback;
    }

    /**
     * 初始化sdk（关键初始化）
     *
     * @param context   上下文
     * @param sdkConfig 参数
     */
    public void init(final Application context, QfqSdkConfig sdkConfig) {
        // Only the main process sets up state; in other processes this returns at once, and
        // initSdk and reloadSdk return early as well.
        if(!QfqSystemUtil.isMainProcess(context)) {
            return;
        }
        if (sdkConfig == null) {
            throw new IllegalArgumentException();
        }

        attachToLifecycle();

        mConfig = sdkConfig;
        if (TextUtils.isEmpty(mConfig.getAppName())) {
            // Falls back to the app_name string resource when no name was set.
            mConfig.setAppName(context.getString(R.string.app_name));
        }
        // This stored channel is used only while the ad SDK reports none, since getAppChannel
        // prefers QfqInnerEventUtil.getChannelId().
        mConfig.setAppChannel(getChannelID(context));

        /**
         * 亮剑sdk初始化回调接口
         */
        mCallback = new QfqInitializeCallback() {
            @Override
            public void onQfqInitSucceed() {
                Log.d(TAG, "onQfqInitSucceed");
                QfqInnerEventUtil.eventStatistics("AppInit", "sdk_success");
                // 友盟初始化
                initUmengSdk(context, sdkConfig);
                // 获取用户信息
                QfqAdSdk.getUserManager().login(new QfqUserManager.UserListener() {
                    @Override
                    public void loginFailed(String errorMsg) {
                        Log.e(TAG, "loginFailed:[errorMsg=" + errorMsg + "]");
                        // A login failure reaches listeners as an init failure even though the ad
                        // SDK itself started.
                        notifySdkInitResult(false);
                        ToastUtil.show(context, "获取用户信息失败[1]");
                    }

                    @Override
                    public void loginSucceed(QfqUserInfo qfqUserInfo) {
                        Log.d(TAG, "loginSucceed");
                        QfqInnerEventUtil.eventStatistics("AppInit", "login_success");
                        notifySdkInitResult(true);
                    }
                });
                // 微信初始化
                initWeChat(context);
            }

            @Override
            public void onQfqInitFailed(String errorMsg) {
                Log.e(TAG, "onQfqInitFailed:[errorMsg=" + errorMsg + "]");
                notifySdkInitResult(false);
                // The failure toast appears only when storage permission was granted; without it,
                // listeners are still told of the failure.
                if (permissionFlag) {
                    ToastUtil.show(context, "获取用户信息失败[0]");
                }
            }
        };

        permissionFlag = initPermissionFlag(context);
        Log.i(TAG, "init:[permissionFlag=" + permissionFlag + "]");
    }

    /**
     * 初始化亮剑sdk
     *
     * @param context 上下文
     */
    public void initSdk(Application context) {
        if(!QfqSystemUtil.isMainProcess(context)) {
            return;
        }
        Log.d(TAG, "initSdk");
        // init must have run in this process first, or this throws.
        if (mConfig == null || mCallback == null) {
            throw new IllegalArgumentException();
        }

        QfqConfig qfqConfig = new QfqConfig.Builder()
                .appId(mConfig.getAppId())
                .appName(mConfig.getAppName())
                .appChannel(mConfig.getAppChannel())
                .secret(mConfig.getMd5())
                .isDebug(mConfig.isDebug())
                .build();
        // Reset to null so addCallback holds new listeners until this attempt reports, instead of
        // answering with an earlier result.
        initSuccess = null;
        // Both branches differ only in the third argument, which equals permissionFlag.
        if (!permissionFlag) {
            // 未获取存储权限
            QfqAdSdk.init(context, qfqConfig, false, mCallback);
        } else {
            QfqAdSdk.init(context, qfqConfig, true, mCallback);
        }
    }

    /**
     * 重新加载亮剑sdk
     *
     * @param context 上下文
     */
    public void reloadSdk(Context context) {
        if(!QfqSystemUtil.isMainProcess(context)) {
            return;
        }
        // Nothing to reload when permission was already granted or recorded, at init or by an
        // earlier reload.
        if (permissionFlag) {
            // 表示之前同意过了权限
            return;
        }
        if (mCallback == null) {
            throw new IllegalArgumentException();
        }
        QfqSdkInnerApi innerApi = QfqSdkInnerApi.getApiManager();
        // When the ad SDK is already ready, the reload is skipped and permissionFlag stays false.
        if (innerApi.isSdkReady()) {
            // 如果主sdk已经初始化，那么就不需要再重新加载别的sdk了
            return;
        }
        Log.d(TAG, "reloadSdk");
        // Records permission in memory and in preferences, so initPermissionFlag returns true on
        // the next launch without checking, and a second reloadSdk returns early.
        permissionFlag = true;
        QfqPreferencesUtil.putBoolean(context, "hasRequestPermission", permissionFlag);
        initSuccess = null;
        QfqAdSdk.reloadSdk(true, mCallback);
    }

    /**
     * 通知所有回调
     *
     * @param success 亮剑sdk初始化是否成功
     */
    private void notifySdkInitResult(boolean success) {
        // Stored before notifying, so listeners added later get the same result from addCallback.
        initSuccess = success;
        Log.i(TAG, "notifySdkInitResult:[success=" + success + "]-" + Thread.currentThread().getName());
        for (QfqSdkInitCallback item : callbackList) {
            item.onResult(success);
        }
        // After a success the list is emptied; after a failure listeners stay registered and are
        // told again when a reload reports.
        if (success) {
            callbackList.clear();
        }
    }

    public void setQfqSchemeCallback(QfqSchemeCallback qfqSchemeCallback) {
        this.qfqSchemeCallback = qfqSchemeCallback;
    }
}
