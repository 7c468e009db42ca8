/*
 * A web view screen that adds a JavaScript bridge named "DRQFQ". When it is opened as the walking
 * tab, it starts step counting, asking first for activity recognition on Android 10 and later, and
 * passes each step-count event to the page through a JavaScript call. It listens on EventBus from
 * onCreate until onDestroy. Each pending action event goes to an ActivityEventHandler and is also
 * stored, so it can be handled again after a calendar permission result.
 */
package vip.qufenqian.crayfish.function.browser;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kit.app.common.event.PendingActionEvent;
import kit.base.core.event.StepCountEvent;
import core.app.common.manager.StepHelper;
import module.common.core.event.JsBridge;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vip.qfq.component.util.QfqSystemUtil;
import vip.qfq.sdk.ad.activity.QfqWebViewActivity;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.util.ActivityEventHandler;

public class MyQFQWebViewActivity extends QfqWebViewActivity {
    /**
     * Bottom tab name taken from the "bottomTabName" extra. It stays null when there is no intent
     * or no extra, and then both walking-tab checks fail.
     */
    private String tabName;

    @Override
    protected void initJsEvent() {
        super.initJsEvent();
        // Registered after the parent's setup, so the page can reach JsBridge methods through
        // window.DRQFQ.
        getWebView().addJavascriptInterface(new JsBridge(this), "DRQFQ");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            tabName = getIntent().getStringExtra("bottomTabName");

        }
        // This registration pairs with the unregister in onDestroy. Both @Subscribe methods below
        // only receive events while it is active.
        EventBus.getDefault().register(this);
        if (BottomTabEnum.qfq_web_walk.name().equals(tabName)) {
            // From Android 10, step counting needs ACTIVITY_RECOGNITION at runtime. If that
            // permission is missing, counting starts only from the result callback for request
            // code 123. On older releases it starts at once.
            if (QfqSystemUtil.isAtLeastQ() && checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) !=
                    PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, 123);
            } else {
                StepHelper.getInstance().start(getApplicationContext());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 事件处理
     */
    private PendingActionEvent pendingEvent;

    /**
     * Stores the latest event so that the request-20012 branch can replay it. Every event, here
     * and in the replay, is handled by a new ActivityEventHandler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PendingActionEvent event) {
        this.pendingEvent = event;
        ActivityEventHandler handler = new ActivityEventHandler();
        handler.handleEvent(this, event);
    }



    /* ------------------------------ 回调处理 ------------------------------*/
    /**
     * 请求权限回调
     * <p>
     * 日历权限处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 20012 replays the stored event only if calendar write permission is held now. It
        // decides from the permission check, not from the grant arrays.
        if (20012 == requestCode) {
            if (PermissionManager.hasPermission(getApplicationContext(), Manifest.permission.WRITE_CALENDAR)) {
                ActivityEventHandler handler = new ActivityEventHandler();
                handler.handleEvent(this, pendingEvent);
            }
        } else if (requestCode == 123) {
            // Request 123 starts step counting for each entry that is ACTIVITY_RECOGNITION with a
            // granted result. A denial leaves counting stopped.
            if (permissions != null && permissions.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    if (Manifest.permission.ACTIVITY_RECOGNITION.equals(permissions[i]) &&
                            grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        StepHelper.getInstance().start(getApplicationContext());
                    }
                }
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StepCountEvent event) {
        // Step events can still arrive while the activity is finishing. This guard keeps the call
        // off a web view that is gone.
        if (isFinishing() || isDestroyed() || getWebView() == null) {
            return;
        }
        if (BottomTabEnum.qfq_web_walk.name().equalsIgnoreCase(tabName)) {
            // Calls the page's setSetpCount with the date as a quoted string and the steps as a
            // bare number, e.g. steps 1200 gives setSetpCount("<date>",1200).
            getWebView().loadUrl("javascript:setSetpCount(\"" + event.date + "\"," + event.steps + ")");
        }
    }
}
