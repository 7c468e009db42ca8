/*
 * A web-view fragment whose behaviour depends on a bottom-tab name taken from its arguments, or
 * from saved state after recreation. For the netflow tab, onCreate registers listeners with
 * TrafficRecorder, NetworkMonitor and PermissionStateHolder that push their data into page
 * JavaScript functions, and onDestroy removes the same instances. On that tab it also answers
 * AppUsageEvent and OverlayPermissionEvent. For the walk tab it starts StepHelper, asking for
 * activity recognition first where needed, and forwards StepCountEvent values to the page. For the
 * job tab it manages a floating ad container on visibility changes.
 */
package vip.qufenqian.crayfish.function.qfq;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import module.common.core.event.AppUsageEvent;
import module.common.core.event.JsBridge;
import kit.base.core.event.OverlayPermissionEvent;
import kit.base.core.event.SpeedUpdateEvent;
import kit.base.core.event.StepCountEvent;
import module.common.core.helper.ForegroundStateHolder;
import core.app.common.manager.StepHelper;
import kit.base.core.manager.TrafficRecorder;
import netflow.core.common.util.UsagePermissionUtil;
import module.common.core.listener.NetflowListener;
import app.net.listener.NetworkListener;
import app.net.monitor.NetworkMonitor;
import module.common.core.permission.state.PermissionStateHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import vip.qfq.component.navigation.QfqModuleConfig;
import vip.qufenqian.crayfish.util.DensityUtil;
import vip.qfq.component.util.QfqStringUtil;
import vip.qfq.component.util.QfqSystemUtil;
import vip.qfq.component.web.QfqCommonWebFragment;
import vip.qufenqian.bxm.adsdk.BxmAdSdk;
import vip.qufenqian.bxm.adsdk.listener.FloatAdListener;
import vip.qufenqian.crayfish.application.MyApplication;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.util.AsyncLoadTask;
import vip.qufenqian.crayfish.util.AsyncTaskRunner;

public class MyQfqWebViewFragment extends QfqCommonWebFragment {
    /**
     * Every tab-specific branch keys off this value. If it is null, the equals checks all return
     * false, so no tab behaviour runs.
     */
    private String bottomTabName;

    /**
     * Created once and then only hidden or shown on later visibility changes, so the ad is
     * requested a single time per fragment.
     */
    private LinearLayout floatAdContainer;

    /**
     * Case-insensitive, unlike the exact equals checks used for the job and walk tabs.
     */
    private boolean isNetflowTab() {
        return BottomTabEnum.qfq_web_netflow.name().equalsIgnoreCase(bottomTabName);
    }

    /**
     * These listeners are kept in fields so that onDestroy can remove the exact instances it
     * registered. They stay null on tabs other than netflow.
     */
    private NetflowListener netflowListener;

    private NetworkListener networkStateListener;
    private PermissionStateHolder.StateCallback networkStateCallback;
    private PermissionStateHolder.ChangeCallback networkChangeCallback;

    /**
     * Runs on every visibility change, but only acts for the job tab while the fragment is
     * attached.
     */
    private void updateFloatAd() {
        if (BottomTabEnum.qfq_web_job.name().equals(bottomTabName) && isAdded()) {
            if (TextUtils.isEmpty("")){
                return;
            }
            // Hiding only sets the container to GONE. It stays attached for reuse.
            if (isHidden()) {
                if (floatAdContainer != null) {
                    floatAdContainer.setVisibility(View.GONE);
                }
            } else {
                if (floatAdContainer == null) {
                    ViewGroup containerView = getActivity().findViewById(android.R.id.content);
                    //appContainer是app的主布局view
                    ViewGroup appContainer = null;
                    // The ad is placed in the first child of the content view when that child is a
                    // ViewGroup, and otherwise in the content view itself.
                    if (containerView.getChildCount() > 0) {
                        View innerChild = containerView.getChildAt(0);
                        if (innerChild instanceof ViewGroup) {
                            appContainer = (ViewGroup) innerChild;
                        }
                    }
                    if (appContainer == null) {
                        appContainer = containerView;
                    }
                    floatAdContainer = new LinearLayout(getActivity());
                    // The view sits 20dp from the right edge and 100dp from the bottom, anchored
                    // bottom-right. These alignment rules only apply when the parent is a
                    // RelativeLayout.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, DensityUtil.dp2px(getActivity(), 20),
                            DensityUtil.dp2px(getActivity(), 100));
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    floatAdContainer.setLayoutParams(layoutParams);
                    appContainer.addView(floatAdContainer);
                    BxmAdSdk.getBxmAdManager().showBDAdvanceFloatIconAd(getActivity(), floatAdContainer, "YOUR_AD_POSITION_ID", new FloatAdListener() {
                        @Override
                        public void onError() {
                            floatAdContainer.setVisibility(View.GONE);
                        }

                        @Override
                        public void onShow() {

                        }
                    });
                }
                floatAdContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initJsEvent() {
        super.initJsEvent();
        // The super call runs first so the base setup is in place. The page can then reach
        // JsBridge through the global name DRQFQ.
        getWebView().addJavascriptInterface(new JsBridge(getActivity()), "DRQFQ");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority because onSaveInstanceState writes the tab name back. On a
        // fresh start the arguments must exist, as newInstance sets them.
        if (savedInstanceState != null) {
            //恢复回来
            bottomTabName = savedInstanceState.getString("bottomTabName");
        } else {
            bottomTabName = getArguments().getString("bottomTabName");
        }
        if (isNetflowTab()) {
            // The page receives the time elapsed since MyApplication.launchTime, for example 15000
            // - 10000 gives getNetflowInfoByWeb(5000). evaluateJavascript returns JSON, so a
            // string result arrives wrapped in quotes, which are stripped before posting
            // SpeedUpdateEvent.
            netflowListener = (timestamps, flow) -> getWebView().evaluateJavascript(String.format("javascript:getNetflowInfoByWeb(%s)", timestamps - MyApplication.launchTime), value -> {
                if (value.startsWith("\"")) {
                    value = value.substring(1);
                }
                if (value.endsWith("\"")) {
                    value = value.substring(0, value.length() - 1);
                }
                if (!TextUtils.isEmpty(value)) {
                    EventBus.getDefault().post(new SpeedUpdateEvent(value));
                }
            });
            TrafficRecorder.getInstance().addListener(netflowListener);
            networkStateListener = (networkType, ssid) -> {
                // The guards drop callbacks that arrive after the fragment is detached or the
                // activity is closing. runOnUiThread is used because WebView calls must run on the
                // UI thread. JSONObject.quote turns the SSID into an escaped JavaScript string
                // literal, so type 1 with SSID Home becomes getNetworkState(1,"Home").
                if (getWebView() != null && isAdded() && getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(() ->
                            getWebView().
                                    evaluateJavascript(String.format("javascript:getNetworkState(%d,%s)", networkType, JSONObject.quote(ssid)), null));
                }
            };
            // Passes permissionType as the first argument and permissionValue as the quoted second
            // argument to the same page function.
            networkStateCallback = (permissionSource, permissionType, permissionValue) -> {
                if (getWebView() != null && isAdded() && getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(() ->
                            getWebView().
                                    evaluateJavascript(String.format("javascript:getNetworkState(%d,%s)", permissionType, JSONObject.quote(permissionValue)), null));
                }
            };
            networkChangeCallback = (permissionSource, permissionType, permissionValue) -> {
                if (getWebView() != null && isAdded() && getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(() ->
                            getWebView().
                                    evaluateJavascript(String.format("javascript:getNetworkState(%d,%s)", permissionType, JSONObject.quote(permissionValue)), null));
                }
            };
            NetworkMonitor.getInstance().addListener(networkStateListener);
            PermissionStateHolder.getInstance().addCallback(networkChangeCallback);
            PermissionStateHolder.getInstance().addCallback(networkStateCallback);
        }
        if (BottomTabEnum.qfq_web_walk.name().equals(bottomTabName)) {
            // On Android Q and later this permission is granted at runtime. Request code 123 is
            // matched in onRequestPermissionsResult, and on older versions step counting starts
            // immediately.
            if (QfqSystemUtil.isAtLeastQ() && getActivity().checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, 123);
            } else {
                StepHelper.getInstance().start(getActivity());
            }
        }
        // Registration comes last, so subscribers only ever see bottomTabName and the listeners
        // already set up.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops new events from starting a load task during teardown. Any
        // pending usage query is then cancelled, with exceptions ignored.
        EventBus.getDefault().unregister(this);
        try {
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = null;
        } catch (Exception e) {
        }
        // Each removal is conditional because the listeners exist only on the netflow tab.
        if (netflowListener != null) {
            TrafficRecorder.getInstance().removeListener(netflowListener);
        }
        if (networkStateListener != null) {
            NetworkMonitor.getInstance().removeListener(networkStateListener);
        }
        if (networkStateCallback != null) {
            PermissionStateHolder.getInstance().removeCallback(networkStateCallback);
        }
        if (networkChangeCallback != null) {
            PermissionStateHolder.getInstance().removeCallback(networkChangeCallback);
        }
        super.onDestroy();
    }

    @Override
    protected void onFragmentVisible(boolean visible) {
        super.onFragmentVisible(visible);
        updateFloatAd();
        if (isAdded()) {
            // The app is flagged as background unless the netflow tab itself is visible. For
            // example, a visible walk tab gives true and a visible netflow tab gives false.
            ForegroundStateHolder.getInstance().setInBackground(!isNetflowTab() || !visible);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StepCountEvent event) {
        if (isAdded() && getWebView() != null && BottomTabEnum.qfq_web_walk.name().equalsIgnoreCase(bottomTabName)) {
            // The date is inserted between double quotes without escaping. For example, 3500 steps
            // becomes setSetpCount("<date>",3500).
            getWebView().loadUrl("javascript:setSetpCount(\"" + event.date + "\"," + event.steps + ")");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permissions and grant arrays are parallel, so the loop checks the result at the same
        // index. A denial leaves step counting stopped.
        if (requestCode == 123 && permissions != null && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                if (Manifest.permission.ACTIVITY_RECOGNITION.equals(permissions[i])) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        StepHelper.getInstance().start(getActivity());
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only a non-empty name is saved, so a restore without one reads null.
        if (!TextUtils.isEmpty(bottomTabName)) {
            outState.putString("bottomTabName", bottomTabName);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * The page URL and the JSON-serialised ext config go under the keys the base fragment reads.
     * The ext key is left out when its JSON is empty.
     */
    public static MyQfqWebViewFragment newInstance(QfqModuleConfig moduleConfig, String bottomTabName) {
        Bundle args = new Bundle();
        args.putString("ext_webView_from_url", moduleConfig.getUrl());
        String extJson = QfqStringUtil.toJson(moduleConfig.getExt());
        if (!TextUtils.isEmpty(extJson)) {
            args.putString("ext_webView_pageconfig", extJson);
        }
        args.putString("bottomTabName", bottomTabName);
        MyQfqWebViewFragment fragment = new MyQfqWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppUsageEvent event) {
        if (isNetflowTab() && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            // Only one usage query runs at a time, and events that arrive during it are dropped.
            // The query runs off the main thread, and its result is inserted unquoted, so it must
            // already be a valid JavaScript expression.
            if (loadTask == null) {
                loadTask = AsyncTaskRunner.execute(() -> {
                }, () -> UsagePermissionUtil.queryAppUsage(getActivity(), event.startTime, event.endTime), (result) -> {
                    // Cleared before touching the WebView so that the next AppUsageEvent can start
                    // a new query.
                    loadTask = null;
                    if (getWebView() != null)
                        getWebView().loadUrl("javascript:getAppUsageListDataBack(" + result + ")");
                });
            }
        }
    }

    /**
     * Shared by the AppUsageEvent subscriber and onDestroy, both of which run on the main thread.
     */
    private AsyncLoadTask loadTask;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OverlayPermissionEvent event) {
        if (isNetflowTab() && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            if (getWebView() != null) {
                // The granted flag is sent as 1 or 0, for example permissionChange("X", 1).
                getWebView().loadUrl(String.format("javascript:permissionChange(\"%s\", %d)", event.permission, event.granted ? 1 : 0));
            }
        }
    }
}
