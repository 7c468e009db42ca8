/*
 * Shows a home screen that reports the current connection (Wi-Fi name or mobile operator, signal
 * level and live speed) and offers shortcuts to RAM scan, junk cleaning, speed test, app
 * management and a promo screen. Connection changes come from NetworkMonitor and are drawn by
 * updateNetworkState into the fragment and by updateNetworkStateIn into the acceleration guide
 * dialog while it is open; both paths share setNetworkInfo and setAccelerateButton. Below Android
 * P the mobile signal level arrives through a PhoneStateListener into the signalLevel field, and
 * from P on it is read on demand. First-run guide dialogs are shown one at a time by showGuide,
 * which guideShowing and stored preference flags control. The speed, network-state and signal
 * listeners registered during onCreateView are removed in onDestroy.
 */
package vip.qufenqian.crayfish.function.netflow;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import java.util.ArrayList;
import java.util.List;

import lib.netflow.core.speed.NetworkSpeedListener;
import kit.base.core.event.TabSwitchEvent;
import module.common.core.helper.AdDisplayHelper;
import kit.base.core.manager.TrafficRecorder;
import app.net.listener.NetworkListener;
import app.net.monitor.NetworkMonitor;
import app.tools.AppUtils;
import app.tools.ShortcutLauncher;

import org.greenrobot.eventbus.EventBus;

import vip.qfq.component.user.UserCenterSettingModel;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qufenqian.cleaner.boost.ScanRamActivity;
import vip.qufenqian.cleaner.junk.JunkActivity;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.function.base_abstract.BaseFragment;
import vip.qufenqian.crayfish.util.ViewClickUtil;
import vip.qufenqian.crayfish.util.NetworkUtils;
import vip.qufenqian.crayfish.util.PrefUtils;
import vip.qufenqian.crayfish.view.RewardDialog;
import vip.qufenqian.netflowlibrary.R;

/**
 * 手机加速，清理垃圾
 */
public class NetflowMainAccelerateFragment extends BaseFragment {

    /**
     * Registered with TrafficRecorder in onCreateView. It removes itself when the host activity is
     * gone or finishing, and onDestroy removes it as well.
     */
    private NetworkSpeedListener networkSpeedListener;
    /**
     * Loaded once in onCreateView and started on the rotateIv of both the fragment and the guide
     * dialog, so updateNetworkState must not run before it is loaded.
     */
    private Animation rotateAnim;
    private NetworkListener networkStateListener;
    /**
     * Kept so that onDestroy can pass it to listen with LISTEN_NONE. It stays null from Android P
     * on, because listenSignalStrength returns early there.
     */
    private PhoneStateListener signalListener;
    /**
     * Holds the last mobile signal level reported below Android P. It starts at 4, which
     * updateNetworkLevel shows as "优秀" until the first report arrives.
     */
    private int signalLevel = 4;
    /**
     * Each dialog is non-null only while its guide is showing. networkStateListener reads
     * guideDialog to redraw the network panel inside that dialog.
     */
    private RewardDialog guideDialog, cleanerGuideDialog, redPacketGuideDialog;
    /**
     * Set while a guide dialog is showing, so showGuide does not stack a second one. Both
     * callbacks of each dialog clear it.
     */
    private boolean guideShowing;
    /**
     * Time of the last feed ad request. showAd compares it with the current time to drop calls
     * that come within 5 seconds of each other.
     */
    private long lastAdTime;

    /**
     * 一键加速
     */
    private void startAccelerate() {
        // 记录最后点击加速的时间
        PrefUtils.putLong(getActivity(), "netflow_accelerate_lastClicked", System.currentTimeMillis());
        // The click time is stored first, so the redraw that follows sees a recent click and
        // setAccelerateButton shows "一键加速" instead of the yellow optimisation text.
        updateNetworkState(NetworkUtils.getNetworkType(getAppContext()));
        ShortcutLauncher.openScanRam(getActivity());
    }

    private void showAd() {
        try {
            // Returns early when the ad SDK reports the app closed, or when the previous request
            // was under 5000 ms ago. For example, a request at t followed by a call at t+200 ms
            // gives 200 < 5000, so only one ad loads. Any exception, such as a missing container,
            // is printed and swallowed.
            if (!QfqSdkInnerApi.getApiManager().isAppOpen() || System.currentTimeMillis() - lastAdTime < 5000L) return;
            lastAdTime = System.currentTimeMillis();
            ViewGroup adContainer = findViewById(R.id.ad_container);
            adContainer.setVisibility(View.VISIBLE);
            AdDisplayHelper.showFeedAd(getActivity(), "home_feed", 50, adContainer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showGuide() {
        // The do/while(false) lets each step break out once it shows a guide, so one call shows at
        // most one guide. The next guide appears when that dialog's onClose calls showGuide again.
        do {
            if (guideShowing || !isVisible()) break;
            // 用户第一次看到这个页面
            int guide = PrefUtils.getInt(getAppContext(), "netflow_show_guide_acceleration");
            // Any stored value of 0 or less counts as "not yet shown". The flag is set to 1 only
            // after the dialog is shown.
            if (guide <= 0) {
                guideShowing = true;
                int[] location = new int[2];
                findViewById(R.id.rotateIv).getLocationOnScreen(location);
                // Halves the on-screen x of rotateIv before using it as the dialog position. For
                // example, a view at x=400 puts the dialog's left edge at x=200. The y coordinate
                // is used unchanged.
                location[0] /= 2;
                guideDialog = createGuideDialog(R.layout.netflow_dialog_guide_acceleration, location, new RewardDialog.GuideDialogListener() {
                    @Override
                    public void onConfirm() {
                        startAccelerate();
                        guideDialog = null;
                        guideShowing = false;
                    }

                    @Override
                    public void onClose() {
                        guideDialog = null;
                        guideShowing = false;
                        // Closing chains to the next pending guide. Confirming does not chain, so
                        // the remaining guides wait until showGuide runs again from onResume or
                        // onHiddenChanged.
                        showGuide();
                    }
                });
                // Draws the current network state into the dialog's own copy of the panel before
                // it is shown. Later changes reach the dialog through networkStateListener while
                // guideDialog is set.
                updateNetworkStateIn(NetworkUtils.getNetworkType(getAppContext()), guideDialog.findViewById(R.id.dialogRoot));
                guideDialog.show();
                // The flag is written once the dialog is shown, not when it is confirmed, so the
                // guide does not return after the app restarts, even if it was never answered.
                PrefUtils.putInt(getAppContext(), "netflow_show_guide_acceleration", 1);
                break;
            }
            guide = PrefUtils.getInt(getAppContext(), "netflow_show_guide_cleaner");
            if (guide <= 0) {
                guideShowing = true;
                int[] location = new int[2];
                findViewById(R.id.garbageCleanPnl).getLocationOnScreen(location);
                cleanerGuideDialog = createGuideDialog(R.layout.netflow_dialog_guide_cleaner, location, new RewardDialog.GuideDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Resets the static state of both cleaner screens before opening the junk
                        // cleaner, so it starts from its initial state.
                        ScanRamActivity.runningFlag = 0;
                        JunkActivity.cleanState = 0;
                        startActivity(new Intent(getAppContext(), JunkActivity.class));
                        cleanerGuideDialog = null;
                        guideShowing = false;
                    }

                    @Override
                    public void onClose() {
                        cleanerGuideDialog = null;
                        guideShowing = false;
                        showGuide();
                    }
                });
                cleanerGuideDialog.show();
                PrefUtils.putInt(getAppContext(), "netflow_show_guide_cleaner", 1);
                break;
            }
            // The red packet guide is only considered while the ad SDK reports the app open. It is
            // the last guide, so its onClose does not chain.
            if (QfqSdkInnerApi.getApiManager().isAppOpen()) {
                guide = PrefUtils.getInt(getAppContext(), "netflow_show_guide_redpacket");
                // 用户第一次看到红包这个点击位置
                if (guide <= 0) {
                    guideShowing = true;
                    redPacketGuideDialog = createGuideDialog(R.layout.netflow_dialog_guide_redpacket, null, new RewardDialog.GuideDialogListener() {
                        @Override
                        public void onConfirm() {
                            EventBus.getDefault().post(new TabSwitchEvent(BottomTabEnum.qfq_web_netflow));
                            redPacketGuideDialog = null;
                            guideShowing = false;
                        }

                        @Override
                        public void onClose() {
                            redPacketGuideDialog = null;
                            guideShowing = false;
                        }
                    });
                    redPacketGuideDialog.show();
                    PrefUtils.putInt(getAppContext(), "netflow_show_guide_redpacket", 1);
                }
            }
        } while (false);
    }

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static NetflowMainAccelerateFragment newInstance() {
        Bundle args = new Bundle();
        NetflowMainAccelerateFragment fragment = new NetflowMainAccelerateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initRewardEntries() {
        // When the SDK reports the app closed, the three reward entries and the ad container are
        // hidden, and no animations, click listeners or ads are set up.
        boolean sdkOff = !QfqSdkInnerApi.getApiManager().isAppOpen();
        final ImageView turntableIv = findViewById(R.id.turntableIv);
        final TextView drawPacketTv = findViewById(R.id.drawPacketTv);
        final TextView qfqMergedTv = findViewById(R.id.qfqMergedTv);
        turntableIv.setVisibility(sdkOff ? View.GONE : View.VISIBLE);
        drawPacketTv.setVisibility(sdkOff ? View.GONE : View.VISIBLE);
        qfqMergedTv.setVisibility(sdkOff ? View.GONE : View.VISIBLE);
        findViewById(R.id.ad_container).setVisibility(sdkOff ? View.GONE : View.VISIBLE);

        if (!sdkOff) {
            drawPacketTv.startAnimation(AnimationUtils.loadAnimation(getAppContext(), R.anim.netflow_ad_translate_reverse));
            qfqMergedTv.startAnimation(AnimationUtils.loadAnimation(getAppContext(), R.anim.netflow_ad_translate_reverse2));
            // 幸运大转盘
            ViewClickUtil.setClickListener(turntableIv, v -> EventBus.getDefault().post(new TabSwitchEvent(BottomTabEnum.qfq_web_lucky_turntable)));
            // 抽红包
            ViewClickUtil.setClickListener(drawPacketTv, v -> EventBus.getDefault().post(new TabSwitchEvent(BottomTabEnum.qfq_web_draw_packet)));
            // This unlabeled entry opens the same netflow web tab as confirming the red packet
            // guide.
            ViewClickUtil.setClickListener(qfqMergedTv, v -> EventBus.getDefault().post(new TabSwitchEvent(BottomTabEnum.qfq_web_netflow)));
            // 首页-底部
            showAd();
        }
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);

        setContentLayout(R.layout.netflow_fragment_main_accelerate);


        // Receives total and rx. It shows "--" when rx is 0, and otherwise the formatted
        // difference per second; for example, total 3072 and rx 1024 give formatBytes(2048) +
        // "/s". The view lookup is null-checked because callbacks can arrive when the content is
        // not present.
        networkSpeedListener = (total, rx) -> {
            if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                TrafficRecorder.getInstance().removeListener(networkSpeedListener);
                return;
            }
            TextView networkSpeedTv = findViewById(R.id.networkSpeedTv);
            if (networkSpeedTv != null) {
                networkSpeedTv.setText(rx == 0 ? "--" : AppUtils.formatBytes(total - rx) + "/s");
            }
        };
        TrafficRecorder.getInstance().addListener(networkSpeedListener);


        // Must be loaded before the first updateNetworkState call, which starts it on rotateIv.
        rotateAnim = AnimationUtils.loadAnimation(getAppContext(), R.anim.netflow_rotate_anim);

        // 仅有的功能--开始
        // 手机加速
        // 清理垃圾
        // 网络测速
        // 软件管理
        // 免费流量

        final List<UserCenterSettingModel> values = new ArrayList<UserCenterSettingModel>() {{
            // The order of this list must match the views array below, because panel i is filled
            // from model i.
            add(new UserCenterSettingModel("手机加速", "phone_acceleration", R.drawable.netflow_icon_phone_acceleration, ""));
            add(new UserCenterSettingModel("清理垃圾", "garbage_clean", R.drawable.netflow_icon_garbage_clean, ""));
            add(new UserCenterSettingModel("网络测速", "speed_measurement", R.drawable.netflow_icon_speed_measurement, ""));
            add(new UserCenterSettingModel("软件管理", "software_manage", R.drawable.netflow_icon_software_manage, ""));
            add(new UserCenterSettingModel("免费流量", "free_netflow", R.drawable.netflow_icon_free, ""));
        }};

        View[] views = new View[]{findViewById(R.id.phoneAccelerationPnl), findViewById(R.id.garbageCleanPnl),
                findViewById(R.id.speedMeasurementPnl), findViewById(R.id.softwareManagePnl), findViewById(R.id.freeNetflowPnl)
        };

        // Fills each panel's icon and label from its model. A click dispatches on the model code
        // to the matching ShortcutLauncher screen; an unknown code does nothing.
        for (int i = 0; i < views.length; i++) {
            View root = views[i];
            UserCenterSettingModel model = values.get(i);
            ImageView iconIv = root.findViewById(R.id.imageIv);
            iconIv.setImageResource(model.resId);

            TextView infoTv = root.findViewById(R.id.infoTv);
            infoTv.setText(model.name);
            root.setOnClickListener(v -> {
                switch (model.code) {
                    case "phone_acceleration": // 手机加速
                        ShortcutLauncher.openScanRam(getActivity());
                        break;
                    case "garbage_clean": // 清理垃圾
                        ShortcutLauncher.openJunkCleaner(getActivity());
                        break;
                    case "speed_measurement": // 网络测速
                        ShortcutLauncher.openSpeedTest(getActivity());
                        break;
                    case "software_manage": // 软件管理
                        ShortcutLauncher.openNetflowManager(getActivity());
                        break;
                    case "free_netflow": // 免费流量
                        ShortcutLauncher.openUnicomPromo(getActivity());
                        break;
                }
            });
        }

        // Registers the mobile signal listener only below Android P; on newer versions the level
        // is read during each network redraw.
        listenSignalStrength(getAppContext());
        findViewById(R.id.accelerateTv).setOnClickListener(v -> {
            TextView clickTv = (TextView) v;
            // Clicks are ignored while the button reads "无法加速" (no network).
            if (!"无法加速".equals(clickTv.getText())) startAccelerate();
        });

        initRewardEntries();
        showAd();

        // Redraws the fragment, then the acceleration guide if it is open. The field is copied to
        // a local so that the null check and the use see the same dialog.
        networkStateListener = (state, badReason) -> {
            updateNetworkState(state);
            Dialog dialog = guideDialog;
            if (dialog != null) updateNetworkStateIn(state, dialog.findViewById(R.id.dialogRoot));
        };
        NetworkMonitor.getInstance().addListener(networkStateListener);

        // First attempt at the guide sequence. showGuide returns while the fragment is not
        // visible, so onResume and onHiddenChanged retry it.
        showGuide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both singletons and the telephony service hold the listeners, so they are removed here to
        // stop callbacks into a destroyed fragment.
        TrafficRecorder.getInstance().removeListener(networkSpeedListener);
        NetworkMonitor.getInstance().removeListener(networkStateListener);
        if (signalListener != null) {
            ((TelephonyManager) getAppContext().getSystemService(Context.TELEPHONY_SERVICE)).listen(signalListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Retries the guide sequence only when the fragment is shown again, not when it is hidden.
        if (!hidden && isVisible()) showGuide();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 首页-底部
        showAd();
        // 新用户指引
        if (isAdded() && isVisible()) findViewById(R.id.root).post(() -> showGuide());
    }

    /**
     * Maps a level to a label: 1 gives 较差, 2 gives 一般, 3 gives 良好, and 4 or 5 give 优秀. Any other
     * value, including 0 and the -1 used for no network, gives 差.
     */
    private void updateNetworkLevel(int signalLevel) {
        String info;
        switch (signalLevel) {
            case 1:
                info = "较差";
                break;
            case 2:
                info = "一般";
                break;
            case 3:
                info = "良好";
                break;
            case 4:
            case 5:
                info = "优秀";
                break;
            default:
                info = "差";
                break;
        }
        TextView levelTv = findViewById(R.id.networkLevelTv);
        levelTv.setText(info);
    }

    /**
     * Builds a translucent, non-cancelable RewardDialog. A tap on contentPnl dismisses it and runs
     * onConfirm. With a location, the window is anchored top-left at those coordinates and a
     * negative coordinate keeps the window's existing value. A null location, as used by the red
     * packet guide, leaves the default placement.
     */
    private RewardDialog createGuideDialog(@LayoutRes int layoutResID, int[] location, RewardDialog.GuideDialogListener listener) {
        RewardDialog dialog = new RewardDialog(getActivity(), layoutResID, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setCancelable(false);
        dialog.setGuideListener(listener);
        View contentPnl = dialog.findViewById(R.id.contentPnl);
        if (contentPnl != null) contentPnl.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onConfirm();
        });

        if (location != null) {
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            if (location[0] >= 0) lp.x = location[0];
            if (location[1] >= 0) lp.y = location[1];
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }
        return dialog;
    }

    private void updateNetworkState(byte state) {
        ImageView waveIv = findViewById(R.id.waveIv);
        ImageView rotateIv = findViewById(R.id.rotateIv);
        AnimationDrawable waveAnim = (AnimationDrawable) waveIv.getDrawable();
        // State -1 means no connection. The wave is stopped and hidden, the rotation is cleared,
        // and the button reads "无法加速", which the click handler ignores. The level label becomes 差.
        if (state == -1) {
            waveAnim.stop();
            waveIv.setVisibility(View.GONE);
            rotateIv.clearAnimation();
            setNetworkInfo("请检查网络", "无网络连接", R.drawable.netflow_icon_broken_network, null);
            setAccelerateButton("无法加速", R.drawable.netflow_shape_btn_white, R.color.netflow_color_blue_2a89ff, null);
            updateNetworkLevel(-1);
        } else {
            waveAnim.start();
            waveIv.setVisibility(View.VISIBLE);
            // Starts the rotation only when none is attached, so repeated network updates do not
            // restart it.
            if (rotateIv.getAnimation() == null) rotateIv.startAnimation(rotateAnim);
            // wifi phone
            if (state == 4) {
                String wifiName = "--";
                WifiManager wiFiManager = (WifiManager) getAppContext().getSystemService(Context.WIFI_SERVICE); // 获取wifi服务
                int rssi = 0;
                WifiInfo winfo = wiFiManager.getConnectionInfo(); // 获取当前wifi连接信息
                if (winfo != null) {
                    wifiName = winfo.getSSID();
                    // Removes the quotes around the SSID that getSSID returns.
                    wifiName = wifiName.replace("\"", "").replace("\"", "");
                    // Android reports "<unknown ssid>" when the name is not available; that case
                    // is shown as "-- ".
                    if ("<unknown ssid>".equals(wifiName)) wifiName = "-- ";
                    rssi = winfo.getRssi();
                    // calculateSignalLevel with 5 levels returns 0 to 4, so a strong signal shows
                    // 优秀 (4) and the weakest shows 差 (0).
                    updateNetworkLevel(WifiManager.calculateSignalLevel(rssi, 5));
                }
                setNetworkInfo(wifiName, "WiFi已连接", R.drawable.netflow_icon_wifi, null);
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                setNetworkInfo(telephonyManager.getNetworkOperatorName(), "移动网络已连接", R.drawable.netflow_icon_signal, null);
                // From Android P the level is read directly and skipped if it is null. Earlier
                // versions use the last value stored by signalListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    final SignalStrength signalStrength = telephonyManager.getSignalStrength();
                    if (signalStrength != null) updateNetworkLevel(signalStrength.getLevel());
                } else {
                    updateNetworkLevel(signalLevel);
                }
            }
            setAccelerateButton("一键加速", R.drawable.netflow_shape_btn_green, R.color.color_white_ffffff, null);
        }
    }

    /**
     * Mirrors updateNetworkState but looks up views under parent, the guide dialog's root. It has
     * no wave animation and does not update the signal level.
     */
    private void updateNetworkStateIn(byte state, View parent) {
        ImageView rotateIv = parent.findViewById(R.id.rotateIv);
        if (state == -1) {
            rotateIv.clearAnimation();
            setNetworkInfo("请检查网络", "无网络连接", R.drawable.netflow_icon_broken_network, parent);
            setAccelerateButton("无法加速", R.drawable.netflow_shape_btn_white, R.color.netflow_color_blue_2a89ff, parent);
        } else {
            if (rotateIv.getAnimation() == null) rotateIv.startAnimation(rotateAnim);
            // wifi phone
            if (state == 4) {
                String wifiName = "--";
                WifiManager wiFiManager = (WifiManager) getAppContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo winfo = wiFiManager.getConnectionInfo();
                if (winfo != null) {
                    wifiName = winfo.getSSID();
                    wifiName = wifiName.replace("\"", "").replace("\"", "");
                    if ("<unknown ssid>".equals(wifiName)) wifiName = "-- ";
                }
                setNetworkInfo(wifiName, "WiFi已连接", R.drawable.netflow_icon_wifi, parent);
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                setNetworkInfo(telephonyManager.getNetworkOperatorName(), "移动网络已连接", R.drawable.netflow_icon_signal, parent);
            }
            setAccelerateButton("一键加速", R.drawable.netflow_shape_btn_green, R.color.color_white_ffffff, parent);
        }
    }

    private void setAccelerateButton(String text, int bgResId, int textColorResId, View parent) {
        // The default 0 stands for "never clicked", so with a network connection the first display
        // shows the yellow text.
        long lastClicked = PrefUtils.getLong(getAppContext(), "netflow_accelerate_lastClicked", 0L);
        // If the last accelerate click was more than one hour ago (3,600,000 ms), or there never
        // was one (stored 0), the text and background are replaced while there is a network.
        // The text colour is kept.
        if (!"无法加速".equals(text) && System.currentTimeMillis() - lastClicked > 60 * 60 * 1000L) {
            text = "网络延迟点击优化";
            bgResId = R.drawable.netflow_shape_btn_yellow;
        }
        // A null parent targets the fragment's own views, and a non-null parent targets the guide
        // dialog. The same rule applies in setNetworkInfo.
        TextView accelerateTv = parent != null ? parent.findViewById(R.id.accelerateTv) : findViewById(R.id.accelerateTv);
        accelerateTv.setText(text);
        accelerateTv.setBackgroundResource(bgResId);
        accelerateTv.setTextColor(getResources().getColor(textColorResId));
    }

    private void setNetworkInfo(String name, String info, int resId, View parent) {
        TextView networkNameTv = parent != null ? parent.findViewById(R.id.networkNameTv) : findViewById(R.id.networkNameTv);
        networkNameTv.setText(name);
        TextView networkStatusTv = parent != null ? parent.findViewById(R.id.networkStatusTv) : findViewById(R.id.networkStatusTv);
        networkStatusTv.setText(info);
        ImageView statusIv = parent != null ? parent.findViewById(R.id.networkStatusIv) : findViewById(R.id.networkStatusIv);
        statusIv.setImageResource(resId);
    }

    /**
     * 负责监听数据连接网络信号强度变化
     */
    public void listenSignalStrength(Context context) {
        // From Android P the level is read in updateNetworkState, so no listener is registered and
        // signalListener stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager == null) return;
            manager.listen(signalListener = new PhoneStateListener() {
                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                    super.onSignalStrengthsChanged(signalStrength);
                    // On Android M and later, getLevel is called directly. Earlier versions look
                    // it up by reflection, and a failure keeps the previous signalLevel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        signalLevel = signalStrength.getLevel();
                    } else {
                        try {
                            signalLevel = (Integer) signalStrength.getClass().getMethod("getLevel").invoke(signalStrength);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Updates the label only when Wi-Fi is not connected, so a mobile reading does
                    // not overwrite the Wi-Fi level.
                    if (!NetworkUtils.isWifiConnected(getAppContext())) updateNetworkLevel(signalLevel);
                }
            }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
