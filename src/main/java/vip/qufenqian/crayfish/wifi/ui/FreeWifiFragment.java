/*
 * Builds a Wi-Fi screen with a connection status panel, four tool shortcuts, a feed ad and a list
 * of nearby networks. The list is rebuilt by refreshWifiList, which checks location permission,
 * the location service and the Wi-Fi radio in that order. For the first one missing it shows a
 * single placeholder row and a header action; otherwise it dedupes scan results by SSID and sorts
 * the connected network first, then by signal. Tapping an unconnected row opens a reused password
 * dialog, and connectWifi joins through a network request from Android Q on, or through a saved
 * configuration before that. Four listeners registered in onCreateView drive refreshes and status
 * text, and onDestroy removes them.
 */
package vip.qufenqian.crayfish.wifi.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import module.common.core.permission.state.PermissionStateHolder;
import module.common.core.helper.AdDisplayHelper;
import wifikit.sdk.core.refresh.event.RefreshCallback;
import wifikit.sdk.core.refresh.event.RefreshManager;

import app.net.listener.NetworkListener;
import app.net.monitor.NetworkMonitor;
import app.tools.ShortcutLauncher;

import vip.qfq.component.util.QfqSystemUtil;
import vip.qufenqian.crayfish.entities.common.NoDataModel;
import vip.qufenqian.crayfish.entities.netflow.WifiInfoModel;
import vip.qufenqian.crayfish.function.base_abstract.BaseFragment;
import vip.qufenqian.crayfish.function.netflow.NetflowFakeEnhancedSignalActivity;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.util.ActivityJumpUtils;
import vip.qufenqian.crayfish.util.DensityUtil;
import vip.qufenqian.crayfish.util.LocationUtil;
import vip.qufenqian.crayfish.util.PermissionJumpUtil;
import vip.qufenqian.crayfish.util.PrefUtils;
import vip.qufenqian.crayfish.util.ToastUtil;
import vip.qufenqian.crayfish.util.ViewClickUtil;
import vip.qufenqian.crayfish.view.SimpleDividerItemDecoration;
import vip.qufenqian.crayfish.view.RewardDialog;
import vip.qufenqian.crayfish.view.netflow.NetflowFakeWifiView;
import vip.qufenqian.crayfish.wifi.adapter.FreeWifiActivityAdapter;
import vip.qufenqian.netflowlibrary.R;

/**
 * The header's current state lives as a tag on the adapter's header layout; updateHeaderState
 * writes it and the header button's click handler reads it.
 */
public class FreeWifiFragment extends BaseFragment {

    /**
     * Created on the first tap of an unconnected network and reused for every later tap, so each
     * show must reset the panels and the confirm action left by the previous use.
     */
    private RewardDialog connectDialog;

    /**
     * Held as fields so that onDestroy can remove the exact instances added in onCreateView from
     * the shared holders.
     */
    private PermissionStateHolder.GpsChangeListener gpsStateListener;
    private NetworkListener connectStateListener;
    private RefreshCallback refreshListener;
    private PermissionStateHolder.PermissionChangeListener wifiChangeListener;
    private BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> wifiAdapter;

    /**
     * Header states, also returned as item types by the placeholder rows; 0 means a normal list
     * with the header button hidden, and the header click handler treats any other value as no
     * action.
     */
    private static int STATE_NO_PERMISSION = 1;
    private static int STATE_NO_LOCATION = 2;
    private static int STATE_WIFI_OFF = 3;
    private static int STATE_REFRESH = 10011;

    /**
     * Called from network callbacks that may arrive after the screen has left; dismissing on a
     * finishing or destroyed activity is skipped, and a dialog never created is ignored.
     */
    private void dismissConnectDialog() {
        if (connectDialog != null) {
            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) { // 避免异常
                connectDialog.dismiss();
            }
        }
    }

    /**
     * Arguments are an empty Bundle; nothing in this class reads them.
     */
    public static FreeWifiFragment newInstance() {
        Bundle args = new Bundle();
        FreeWifiFragment fragment = new FreeWifiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Wires the status panel buttons and fills the tool row; the status panel and tool row are
     * styled as one card split in two.
     */
    private void initToolPanel() {
        ViewClickUtil.setClickListener(findViewById(R.id.enhancedSignalTv), v -> {
            ActivityJumpUtils.jump(getActivity(), NetflowFakeEnhancedSignalActivity.class);
        });
        ViewClickUtil.setClickListener(findViewById(R.id.connectTv), v -> {
            PermissionJumpUtil.openWifiSettings(getActivity());
        });

        GradientDrawable backgroundTop = new GradientDrawable();
        float cornerRadius = DensityUtil.dp2px(8.0F);
        backgroundTop.setShape(GradientDrawable.RECTANGLE);
        backgroundTop.setColor(Color.parseColor("#ffffffff"));
        // Radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so only the
        // two top corners get 8dp here and the bottom panel below mirrors it.
        backgroundTop.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0});
        findViewById(R.id.netflowStatePnl).setBackground(backgroundTop);

        TextView netSpeedTV = createToolView("网络测速", R.drawable.wifi_icon_speed_measurement);
        TextView speedUpTv = createToolView("手机加速", R.drawable.wifi_icon_phone_acceleration);
        TextView netflowCleanTv = createToolView("清理垃圾", R.drawable.wifi_icon_garbage_clean);
        TextView netflowTv = createToolView("免费流量", R.drawable.wifi_icon_free);
        ViewClickUtil.setClickListener(netSpeedTV, v -> {
            ShortcutLauncher.openSpeedTest(getActivity());
        });
        ViewClickUtil.setClickListener(speedUpTv, v -> {
            ShortcutLauncher.openScanRam(getActivity());
        });
        ViewClickUtil.setClickListener(netflowCleanTv, v -> {
            ShortcutLauncher.openJunkCleaner(getActivity());
        });
        ViewClickUtil.setClickListener(netflowTv, v -> {
            ShortcutLauncher.openUnicomPromo(getActivity());
        });

        GradientDrawable backgroundBottom = new GradientDrawable();
        backgroundBottom.setShape(GradientDrawable.RECTANGLE);
        backgroundBottom.setColor(Color.parseColor("#ffffffff"));
        backgroundBottom.setCornerRadii(new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius});

        // Width 0 with weight 1 on each of the four children gives each tool a quarter of the row.
        LinearLayout.LayoutParams toolLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout toolLl = findViewById(R.id.netflowToolPnl);
        toolLl.setBackground(backgroundBottom);
        toolLl.addView(netSpeedTV, toolLp);
        toolLl.addView(speedUpTv, toolLp);
        toolLl.addView(netflowCleanTv, toolLp);
        toolLl.addView(netflowTv, toolLp);
    }

    /**
     * Sets up the list, its row click and header button, then fills it once; onCreateView relies
     * on this running before any listener can call refreshWifiList.
     */
    private void initWifiList() {
        RecyclerView recyclerView = findViewById(R.id.wifiRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getAppContext()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getAppContext()));

        // Starts with no data; refreshWifiList supplies rows through replaceData.
        wifiAdapter = new FreeWifiActivityAdapter(null);
        recyclerView.setAdapter(wifiAdapter);

        wifiAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Placeholder rows report a nonzero state constant as their type, so only type 0
                // rows are treated as networks and cast to WifiInfoModel below.
                int itemType = ((MultiItemEntity) adapter.getItem(position)).getItemType();
                if (itemType != 0) return;

                WifiInfoModel wifiInfoModel = (WifiInfoModel) adapter.getData().get(position);
                if (!wifiInfoModel.isConnected) {
                    // The saved password is keyed by SSID alone, so "Home" gives "wifi_pwdHome"
                    // and every access point named Home shares one stored password.
                    String pwdKey = "wifi_pwd" + wifiInfoModel.SSID;
                    // The close button, the eye toggle and non-cancelability are set once here,
                    // because the dialog outlives each tap.
                    if (connectDialog == null) {
                        connectDialog = new RewardDialog(getActivity(), R.layout.wifi_dialog_connect_wifi, R.style.QfqDialogTranslucentTheme);
                        EditText pwdEt = connectDialog.findViewById(R.id.contentTv);
                        ImageView pwdIv = connectDialog.findViewById(R.id.pwdIv);
                        connectDialog.findViewById(R.id.closeIv).setOnClickListener(v -> {
                            connectDialog.dismiss();
                        });
                        connectDialog.setCancelable(false);

                        pwdIv.setOnClickListener(v -> {
                            int selection = pwdEt.length();
                            // Password is hidden only when the input type is exactly text plus
                            // password; any other value flips it to visible-password, and the icon
                            // follows the new state.
                            boolean isHiddenPwd = pwdEt.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            pwdEt.setInputType((isHiddenPwd ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD) | InputType.TYPE_CLASS_TEXT);
                            pwdIv.setImageResource(isHiddenPwd ? R.drawable.wifi_pwd_show : R.drawable.wifi_pwd_hide);
                            // Changing the input type resets the cursor, so it is put back at the
                            // end of the text saved above.
                            pwdEt.setSelection(selection);
                        });
                    }
                    // 每次弹出都按当前点击的WiFi设置连接按钮
                    connectDialog.getConfirmButton().setOnClickListener(v -> {
                        // The typed password is stored on the model before connecting, since
                        // connectWifi reads it from there.
                        wifiInfoModel.pwd = ((EditText) connectDialog.findViewById(R.id.contentTv)).getText().toString();
                        connectWifi(getAppContext(), wifiInfoModel);

                        // Switches the dialog to its progress view; the reset before each show
                        // undoes this for the next network.
                        connectDialog.getProgressView().setVisibility(View.VISIBLE);
                        connectDialog.findViewById(R.id.contentPnl).setVisibility(View.GONE);
                        connectDialog.findViewById(R.id.btnPnl).setVisibility(View.INVISIBLE);

                        // 存储pwd
                        PrefUtils.put(getAppContext(), pwdKey, wifiInfoModel.pwd);
                        // From Android Q the progress shows until the network request's callback
                        // closes the dialog; before Q nothing reports back.
                        if (!QfqSystemUtil.isAtLeastQ()) {
                            connectDialog.dismiss();
                        }
                    });
                    // 每次弹出Dialog获取上次密码
                    ((EditText) connectDialog.findViewById(R.id.contentTv)).setText(PrefUtils.get(getAppContext(), pwdKey, ""));

                    // Restores the input panel and buttons, because the reused dialog may still
                    // show the progress state from a previous attempt.
                    connectDialog.findViewById(R.id.contentPnl).setVisibility(View.VISIBLE);
                    connectDialog.getProgressView().setVisibility(View.GONE);
                    connectDialog.findViewById(R.id.btnPnl).setVisibility(View.VISIBLE);

                    connectDialog.setTitleText("连接" + wifiInfoModel.SSID);

                    connectDialog.show();
                }
            }
        });

        // headerLayout
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.wifi_layout_free_wifi_item_title, null);
        TextView titleTv = headerView.findViewById(R.id.titleTv);
        titleTv.setText("WiFi列表");
        ViewClickUtil.setClickListener(headerView.findViewById(R.id.moreTv), v -> {
            // -1 stands for no tag yet, which matches none of the branches, so the tap does
            // nothing.
            int tag = -1;
            if (wifiAdapter.getHeaderLayout().getTag() != null) {
                tag = (int) wifiAdapter.getHeaderLayout().getTag();
            }
            if (tag == STATE_NO_PERMISSION) {
                PermissionManager.requestPermission(getActivity());
            } else if (tag == STATE_NO_LOCATION) {
                PermissionJumpUtil.openLocationSettings(getActivity());
            } else if (tag == STATE_WIFI_OFF) {
                PermissionJumpUtil.openWifiSettings(getActivity());
            } else if (tag == STATE_REFRESH) {
                refreshWifiList();
            }
        });
        wifiAdapter.addHeaderView(headerView);

        // First fill; the header state it sets decides what the header button says.
        refreshWifiList();
    }

    /**
     * Rebuilds every row and the header state from the current permission, location, radio and
     * scan state; it returns without change when the activity is gone or initWifiList has not yet
     * created the adapter.
     */
    private void refreshWifiList() {
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed() && wifiAdapter != null) {
            List<MultiItemEntity> itemEntities = new ArrayList<>();

            // 判断权限，如果无权限，不给刷新数据；有权限则刷新回
            boolean isGranted = PermissionManager.hasLocationPermission(getActivity());
            // Each failed check replaces the list with one placeholder row and sets the matching
            // header action, so the later checks only run once the earlier ones pass.
            if (!isGranted) {
                updateHeaderState(STATE_NO_PERMISSION);
                itemEntities.add(new PermissionDeniedItem());
                wifiAdapter.replaceData(itemEntities);
                return;
            }

            // 判断 GPS 状态
            if (!LocationUtil.isLocationEnabled(getAppContext())) {
                updateHeaderState(STATE_NO_LOCATION);

                itemEntities.add(new LocationOffItem());
                wifiAdapter.replaceData(itemEntities);
                return;
            }

            // WIFI暂时没有开启，等待开启，做判断
            WifiManager wifiManager = (WifiManager) getAppContext().getSystemService(Context.WIFI_SERVICE);
            // Before Q the app tries to switch the radio on itself; the check below reads the
            // state again, so a radio not yet reported on still lands on the Wi-Fi-off
            // placeholder.
            if (wifiManager != null && !QfqSystemUtil.isAtLeastQ() && !wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }

            if (wifiManager == null || !wifiManager.isWifiEnabled()) {
                itemEntities.add(new WifiOffItem());
                updateHeaderState(STATE_WIFI_OFF);
                wifiAdapter.replaceData(itemEntities);
                return;
            }

            if (wifiManager.isWifiEnabled()) {
                // Keeps one result per SSID; results whose SSID is empty but whose BSSID is set
                // all share the empty-string key.
                Map<String, ScanResult> resultsBySsid = new HashMap<>();
                List<ScanResult> scanResults = wifiManager.getScanResults();
                WifiInfo connectWifiInfo = wifiManager.getConnectionInfo();

                String connectWifiBssid = null;
                if (connectWifiInfo != null) {
                    connectWifiBssid = connectWifiInfo.getBSSID();
                }

                if (scanResults != null && scanResults.size() > 0) {
                    for (int i = 0, size = scanResults.size(); i < size; i++) {
                        ScanResult scanResult = scanResults.get(i);
                        // Only results with both SSID and BSSID empty are dropped.
                        if (TextUtils.isEmpty(scanResult.SSID) && TextUtils.isEmpty(scanResult.BSSID)) {
                            continue;
                        }
                        // Within one SSID the connected access point always wins; otherwise the
                        // newer result replaces the kept one unless it is both no stronger and no
                        // newer. Example: kept level -60 at time 100, new level -70 at time 200 is
                        // newer, so it replaces the stronger one.
                        if (resultsBySsid.containsKey(scanResult.SSID)) {
                            ScanResult oldScanResult = resultsBySsid.get(scanResult.SSID);

                            // The kept entry is the connected access point, so nothing may replace
                            // it.
                            if (oldScanResult.BSSID.equals(connectWifiBssid)) {
                                continue;
                            }
                            if (!scanResult.BSSID.equals(connectWifiBssid)) {
                                // 如果信号强度和创建时间都不比老的大，忽略
                                if (scanResult.level <= oldScanResult.level
                                        && scanResult.timestamp <= oldScanResult.timestamp) {
                                    continue;
                                }
                            }
                            resultsBySsid.put(scanResult.SSID, scanResult);
                        } else {
                            resultsBySsid.put(scanResult.SSID, scanResult);
                        }
                    }
                    // The deduplicated values go back into the same list that was scanned, which
                    // is then sorted in place.
                    scanResults.clear();
                    if (resultsBySsid.size() > 0) {
                        scanResults.addAll(resultsBySsid.values());
                    }

                    if (scanResults.size() > 0) {
                        String finalConnectWifiBssid = connectWifiBssid;
                        // Connected access point sorts first, then descending level: for -50 and
                        // -70, o2.level - o1.level is -70 - (-50) = -20, so -50 comes first.
                        Collections.sort(scanResults, (o1, o2) -> {
                            if (o2.BSSID.equals(finalConnectWifiBssid)) {
                                return 1;
                            } else if (o1.BSSID.equals(finalConnectWifiBssid)) {
                                return -1;
                            }
                            return o2.level - o1.level;
                        });

                        for (ScanResult scanResult : scanResults) {
                            // Marks a row connected when its BSSID matches the current
                            // connection's BSSID.
                            itemEntities.add(new WifiInfoModel(scanResult.SSID, scanResult.BSSID,
                                    connectWifiInfo != null && scanResult.BSSID.equals(connectWifiInfo.getBSSID()),
                                    scanResult.capabilities));
                        }
                    }
                }
            }

            // 无数据，则显示无数据
            if (itemEntities.size() == 0) {
                // Reached when the radio is on but the scan gave nothing usable; the header then
                // offers a manual refresh.
                itemEntities.add(new NoDataModel());
                updateHeaderState(STATE_REFRESH);
            } else {
                updateHeaderState(0);
            }

            // replaceData swaps the whole list, so no rows from an earlier refresh survive.
            wifiAdapter.replaceData(itemEntities);
        }
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);

        // Layout, tool panel and ad come first, and initWifiList creates the adapter before any
        // listener below is registered, since each listener ends in refreshWifiList.
        setContentLayout(R.layout.wifi_fragment_free_wifi);
        setupToolbar("免费上网", null, 0);
        initToolPanel();
        AdDisplayHelper.showFeedAd(getActivity(), "wificonnet_feed", DensityUtil.dp2px(40.0F),
                findViewById(R.id.adContainerFl));
        initWifiList();
        ((NetflowFakeWifiView) findViewById(R.id.fakeWifiRecyclerView)).setData("附近免费WiFi", 3);

        // 状态值 4 表示已连接
        connectStateListener = (state, SSID) -> {
            // The lambdas touch views only on the UI thread and only while the activity is alive,
            // since the monitor may call back from other threads or after the screen has gone.
            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                getActivity().runOnUiThread(() -> {
                    boolean isConnected = 4 == state;
                    ((ImageView) findViewById(R.id.wifiStateIv)).setImageResource(isConnected ?
                            R.drawable.wifi_icon_conn_success : R.drawable.wifi_icon_conn_error);
                    ((TextView) findViewById(R.id.statusTv)).setText(isConnected ? SSID : "WiFi未连接");
                    ((TextView) findViewById(R.id.descTv)).setText(isConnected ? "WiFi连接成功，安全保护中" : "连接WiFi获得更多服务");
                    // When connected the panel offers signal enhancement; when not, it offers the
                    // system Wi-Fi settings instead.
                    findViewById(R.id.enhancedSignalTv).setVisibility(isConnected ? View.VISIBLE : View.GONE);
                    findViewById(R.id.connectTv).setVisibility(isConnected ? View.GONE : View.VISIBLE);

                    refreshWifiList();
                });
            }
        };
        // Any refresh event broadcast through RefreshManager rebuilds the list.
        refreshListener = () -> refreshWifiList();
        // Updates only the status text, then rebuilds the list so the header state follows the new
        // permission or Wi-Fi state.
        wifiChangeListener = (isGrantedLocation, stateWifi, SSID) -> {
            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                getActivity().runOnUiThread(() -> {
                    boolean isConnected = 4 == stateWifi;
                    ((TextView) findViewById(R.id.statusTv)).setText(isConnected ? SSID : "WiFi未连接");
                    refreshWifiList();
                });
            }
        };
        gpsStateListener = (isGrantedLocation, stateWifi, SSID) -> {
            // Unlike the other listeners this one also requires the fragment to be attached,
            // because it shows toasts through the activity.
            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed() && isAdded()) {
                getActivity().runOnUiThread(() -> {
                    boolean isConnected = 4 == stateWifi;
                    ((TextView) findViewById(R.id.statusTv)).setText(isConnected ? SSID : "WiFi未连接");

                    // Granted permission with location off prompts for GPS; no permission prompts
                    // for the location grant.
                    if (isGrantedLocation) {
                        if (!LocationUtil.isLocationEnabled(getActivity())) {
                            ToastUtil.show(getActivity(), "请打开GPS");
                        }
                    } else {
                        ToastUtil.show(getActivity(), "请打开位置授权权限");
                    }
                    refreshWifiList();
                });
            }
        };
        // Listeners are registered with shared getInstance() holders, which keep them until
        // onDestroy removes them.
        PermissionStateHolder.getInstance().addListener(gpsStateListener);
        PermissionStateHolder.getInstance().addListener(wifiChangeListener);
        RefreshManager.getInstance().addListener(refreshListener);
        NetworkMonitor.getInstance().addListener(connectStateListener);
    }

    @Override
    public void onDestroy() {
        // Each removal is guarded because onCreateView may not have run and left the field null.
        if (wifiChangeListener != null)
            PermissionStateHolder.getInstance().removeListener(wifiChangeListener);
        if (connectStateListener != null)
            NetworkMonitor.getInstance().removeListener(connectStateListener);
        if (refreshListener != null)
            RefreshManager.getInstance().removeListener(refreshListener);
        if (gpsStateListener != null)
            PermissionStateHolder.getInstance().removeListener(gpsStateListener);

        super.onDestroy();
    }

    /**
     * Stores the state as the header tag for the click handler and sets the button text; 0 hides
     * the button, and a nonzero state outside the four constants shows it with empty text.
     */
    private void updateHeaderState(int state) {
        TextView moreTV = wifiAdapter.getHeaderLayout().findViewById(R.id.moreTv);
        wifiAdapter.getHeaderLayout().setTag(state);
        if (state == 0) {
            moreTV.setVisibility(View.GONE);
        } else {
            String text = "";
            if (state == STATE_REFRESH) {
                text = "刷新";
            } else if (state == STATE_WIFI_OFF) {
                text = "立即开启";
            } else if (state == STATE_NO_PERMISSION) {
                text = "立即授权";
            } else if (state == STATE_NO_LOCATION) {
                text = "开启定位";
            }
            moreTV.setText(text);
            moreTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one tool button with its icon above centered 12sp text.
     */
    private TextView createToolView(String text, int iconRes) {
        Drawable drawableTop = getResources().getDrawable(iconRes);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set here to
        // its minimum size or the icon would not show.
        drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());

        TextView textView = new TextView(getAppContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        textView.setTextColor(Color.parseColor("#575757"));
        textView.setCompoundDrawables(null, drawableTop, null, null);

        return textView;
    }

    /**
     * Joins the chosen network; from Q on the result arrives later through the request callback,
     * before Q the call just hands a configuration to WifiManager.
     */
    private void connectWifi(Context context, WifiInfoModel wifiInfoModel) {
        if (QfqSystemUtil.isAtLeastQ()) {
            // The specifier pins both SSID and BSSID and uses the password as a WPA2 passphrase;
            // MacAddress.fromString throws if the BSSID string is malformed.
            WifiNetworkSpecifier wifiNetworkSpecifier = new WifiNetworkSpecifier.Builder()
                    .setBssid(MacAddress.fromString(wifiInfoModel.BSSID))
                    .setSsid(wifiInfoModel.SSID)
                    .setWpa2Passphrase(wifiInfoModel.pwd)
                    .build();

            // Dropping the internet capability lets the request match a Wi-Fi network that offers
            // no internet access.
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(wifiNetworkSpecifier)
                    .build();

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // On a specifier request the system asks the user to approve the network; onAvailable
            // or onUnavailable then closes the dialog left showing in progress.
            connectivityManager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    super.onAvailable(network);

                    if (connectivityManager != null) {
                        // The callback stays registered while the network is in use: removing it
                        // releases the request, which tears the network down.
                        // Binds all sockets of this process to the new network, since a specifier
                        // network is not used as the system default.
                        connectivityManager.bindProcessToNetwork(network);
                    }

                    dismissConnectDialog();
                }

                // This and the next three overrides add nothing beyond the base behaviour.
                @Override
                public void onBlockedStatusChanged(@NonNull Network network, boolean blocked) {
                    super.onBlockedStatusChanged(network, blocked);
                }

                @Override
                public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities);
                }

                @Override
                public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties) {
                    super.onLinkPropertiesChanged(network, linkProperties);
                }

                @Override
                public void onLosing(@NonNull Network network, int maxMsToLive) {
                    super.onLosing(network, maxMsToLive);
                }

                @Override
                public void onLost(@NonNull Network network) {
                    super.onLost(network);
                    // The requested network is gone: the request is released, and the process,
                    // bound to it above, goes back to the default network.
                    connectivityManager.unregisterNetworkCallback(this);
                    connectivityManager.bindProcessToNetwork(null);
                }

                // Called when no matching network is found or the user rejects it; the callback is
                // unregistered so the request ends, then the dialog is closed.
                @Override
                public void onUnavailable() {
                    super.onUnavailable();

                    if (connectivityManager != null) {
                        connectivityManager.unregisterNetworkCallback(this);
                    }

                    dismissConnectDialog();
                }
            });
        } else {
            // Before Q the current network is disabled by its id so the new configuration can take
            // over.
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // disconnect current network
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                wifiManager.disableNetwork(wifiInfo.getNetworkId());
            }

            // A configuration with a positive id is enabled and updated in place; otherwise it is
            // added, and only a non-negative id from addNetwork leads to saving the list and
            // enabling it, with true asking the system to drop the others.
            WifiConfiguration conf = createWifiConfiguration(wifiInfoModel.SSID, wifiInfoModel.pwd, wifiInfoModel.type);
            if (conf.networkId > 0) {
                wifiManager.enableNetwork(conf.networkId, true);
                wifiManager.updateNetwork(conf);
            } else {
                int n = wifiManager.addNetwork(conf);
                if (n >= 0) {
                    wifiManager.saveConfiguration();
                    wifiManager.enableNetwork(n, true);
                }
            }
        }
    }

    /**
     * Builds a configuration from the row's SSID, password and cipher type name; a type matching
     * none of the three names yields only the quoted SSID and no key settings.
     */
    private WifiConfiguration createWifiConfiguration(String ssid, String password, String type) {
        WifiConfiguration configuration = new WifiConfiguration();

        configuration.allowedAuthAlgorithms.clear(); // 加密方式
        configuration.allowedGroupCiphers.clear(); // 组加密
        configuration.allowedKeyManagement.clear(); // 密钥管理
        configuration.allowedPairwiseCiphers.clear(); // 成对密码
        configuration.allowedProtocols.clear(); // 协议

        // WifiConfiguration expects a plain-text SSID wrapped in double quotes.
        configuration.SSID = "\"" + ssid + "\""; // 网络SSID
        // Open networks need only key management NONE.
        if (type == "WIFICIPHER_NOPASS") {
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        // WEP puts the quoted password in key slot 0 and transmits with that slot.
        if (type == "WIFICIPHER_WEP") {
            configuration.wepKeys[0] = "\"" + password + "\"";
            configuration.hiddenSSID = true;
            configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            configuration.wepTxKeyIndex = 0;
        }
        // WPA stores the quoted password as the pre-shared key and allows both TKIP and CCMP
        // ciphers.
        if (type == "WIFICIPHER_WPA") {
            configuration.preSharedKey = "\"" + password + "\"";
            configuration.hiddenSSID = true;
            configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            configuration.status = WifiConfiguration.Status.ENABLED;
        }
        return configuration;
    }

    /**
     * Placeholder row for missing location permission; like the two rows below it reports a
     * nonzero state constant, so the row click handler ignores it.
     */
    private class PermissionDeniedItem implements MultiItemEntity {
        @Override
        public int getItemType() {
            return STATE_NO_PERMISSION;
        }
    }

    private class LocationOffItem implements MultiItemEntity {
        @Override
        public int getItemType() {
            return STATE_NO_LOCATION;
        }
    }

    private class WifiOffItem implements MultiItemEntity {
        @Override
        public int getItemType() {
            return STATE_WIFI_OFF;
        }
    }
}
