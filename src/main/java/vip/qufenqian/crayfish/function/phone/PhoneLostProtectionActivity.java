/*
 * Shows three protection items: live wallpaper, home-screen widget and overlay permission. Each is
 * marked fixed or pending, and a header counts the ones still pending. Each item's state lives in
 * a boolean paired with its view; onCreate reads the current states and builds the views from
 * them. Tapping an item starts its setup flow. onResume rechecks all three after the user returns,
 * flips only the items that changed, and refreshes the header if any did.
 */
package vip.qufenqian.crayfish.function.phone;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import kit.base.core.wallpaper.LiveWallpaperListener;

import vip.qfq.sdk.ad.wallpaper.QfqLiveWallpaperManager;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.network.widget.NetflowAppUsedWidget;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.util.ViewClickUtil;
import vip.qufenqian.crayfish.util.DensityUtil;
import vip.qufenqian.crayfish.util.PermissionJumpUtil;
import vip.qufenqian.netflowlibrary.R;

public class PhoneLostProtectionActivity extends BaseActivity {

    private boolean netflowEnabled;
    private boolean wallpaperEnabled;
    private boolean overlayEnabled;

    private View netflowItemView;
    private View wallpaperItemView;
    private View overlayItemView;

    private View createDivider() {
        View view = new View(getApplicationContext());
        view.setBackgroundColor(Color.parseColor("#EDF0F5"));
        return view;
    }

    private void updatePendingCount() {
        // Counts the disabled items from 0 to 3. With only the wallpaper running it is 2, giving
        // "2项 待开启".
        int disabledCount = (wallpaperEnabled ? 0 : 1) + (netflowEnabled ? 0 : 1) + (overlayEnabled ? 0 : 1);
        SpannableStringBuilder ssb = new SpannableStringBuilder(disabledCount + "项 待开启");
        // Span range 0–2 covers the single digit and "项", since the count never exceeds 3.
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE); // 加粗
        ssb.setSpan(new AbsoluteSizeSpan(25, true), 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE); // 字号
        ((TextView) findViewById(R.id.titleTv)).setText(ssb);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only forwards to super. Changes made in the setting screens are picked up by onResume
        // instead.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netflow_activity_phone_lost_protection);
        netflowEnabled = NetflowAppUsedWidget.isAdded(getApplicationContext());
        wallpaperEnabled = QfqLiveWallpaperManager.isRunning(getApplicationContext());
        overlayEnabled = PermissionManager.canDrawOverlays(getApplicationContext());
        setupToolbar("手机失去保护", null, 0, true, R.id.root);
        getTitleView().setTypeface(Typeface.DEFAULT);
        ((TextView) findViewById(R.id.descTv)).setText("开启相对应的权限才能修复");
        updatePendingCount();

        // Divider parameters: full width, 1 dp tall, inset 15 dp on both sides.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(1.0F));
        int m = DensityUtil.dp2px(15.0F);
        layoutParams.setMargins(m, 0, m, 0);

        wallpaperItemView = createItemView(R.drawable.netflow_icon_phone_lost_protection_wall_paper, "实时监控，随时加速WiFi", "需设置动态壁纸", wallpaperEnabled);
        netflowItemView = createItemView(R.drawable.netflow_icon_phone_lost_protection_netflow_used, "实时监控流量使用情况", "需设置桌面小部件", netflowEnabled);
        overlayItemView = createItemView(R.drawable.netflow_icon_phone_lost_protection_draw_overlay, "开启流量奖励特权", "需设置悬浮窗", overlayEnabled);

        ViewClickUtil.setClickListener(wallpaperItemView, (v) -> {
            // Rechecks at tap time, so a wallpaper already running opens nothing. The settings
            // listener is installed only when none is set yet.
            if (!QfqLiveWallpaperManager.isRunning(getApplicationContext())) {
                QfqLiveWallpaperManager instance = QfqLiveWallpaperManager.getInstance();
                if (instance.getLiveWallpaperSettingListener() == null) {
                    instance.setLiveWallpaperSettingListener(new LiveWallpaperListener());
                }
                instance.openLiveWallpaper(this,20015);
            }
        });
        ViewClickUtil.setClickListener(netflowItemView, (v) -> {
            // Asks to add the widget only if it isn't already on the home screen.
            if (!NetflowAppUsedWidget.isAdded(getApplicationContext())) {
                NetflowAppUsedWidget.requestAdd(getApplicationContext());
            }
        });
        // Unlike the other two items, this one opens the overlay settings even when the permission
        // is already granted.
        ViewClickUtil.setClickListener(overlayItemView, (v) -> PermissionJumpUtil.openOverlaySetting(this));

        LinearLayout contentPnl = findViewById(R.id.contentPnl);
        // Items go in the order wallpaper, netflow, overlay, with a divider between each pair.
        contentPnl.addView(wallpaperItemView);
        contentPnl.addView(createDivider(), layoutParams);
        contentPnl.addView(netflowItemView);
        contentPnl.addView(createDivider(), layoutParams);
        contentPnl.addView(overlayItemView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set when any item flips, so the header is redrawn only if something actually changed.
        boolean changeItemState = false;
        if (netflowItemView != null) {
            if (netflowEnabled != NetflowAppUsedWidget.isAdded(getApplicationContext())) {
                // The stored flag differs from the live check, so negating it matches the live
                // state without calling the check again.
                netflowEnabled = !netflowEnabled;
                updateItemState(netflowItemView, netflowEnabled);
                changeItemState = true;
            }
        }
        if (wallpaperItemView != null) {
            if (wallpaperEnabled != QfqLiveWallpaperManager.isRunning(getApplicationContext())) {
                wallpaperEnabled = !wallpaperEnabled;
                updateItemState(wallpaperItemView, wallpaperEnabled);
                changeItemState = true;
            }
        }
        if (overlayItemView != null) {
            if (overlayEnabled != PermissionManager.canDrawOverlays(getApplicationContext())) {
                overlayEnabled = !overlayEnabled;
                updateItemState(overlayItemView, overlayEnabled);
                changeItemState = true;
            }
        }
        if (changeItemState) {
            updatePendingCount();
        }
    }

    @Override
    protected int getThemeColor() {
        return getResources().getColor(R.color.alpha);
    }

    @Override
    protected boolean shouldShowBackButton() {
        return false;
    }

    private View createItemView(int drawableRes, String title, String desc, boolean enabled) {
        // Inflated with no parent and later added with the default LinearLayout parameters.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.netflow_layout_phone_lost_protection_item, null);
        ((ImageView) view.findViewById(R.id.imageIv)).setImageResource(drawableRes);
        ((TextView) view.findViewById(R.id.titleTv)).setText(title);
        ((TextView) view.findViewById(R.id.descTv)).setText(desc);
        updateItemState(view, enabled);
        return view;
    }

    private void updateItemState(View itemView, boolean enabled) {
        TextView textView = itemView.findViewById(R.id.moreTv);
        // Fixed items read "已修复" and pending ones "待修复", each with its own background.
        textView.setText(enabled ? "已修复" : "待修复");
        textView.setBackgroundResource(enabled ? R.drawable.wifi_btn_cancel : R.drawable.wifi_bg_btn_text);
    }
}
