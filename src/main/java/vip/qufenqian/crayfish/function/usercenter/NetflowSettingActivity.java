/*
 * Lets the user pick how the floating network-speed ball is shown, and guides them to grant the
 * overlay and background-popup permissions. initView runs on each resume and after each return
 * from a permission screen, and rebuilds the screen from the current permission checks. While
 * either permission is missing, a tip panel with a grant button is visible. The display-mode radio
 * group is visible only when overlay drawing is allowed. Picking a mode writes
 * NetworkFloatingService.displayMode and persists it under netflow_setting_option. It then posts a
 * speed update or refreshes the ball's visibility when the change moves out of or into mode 3.
 */
package vip.qufenqian.crayfish.function.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import kit.base.core.event.SpeedUpdateEvent;
import netspeed.app.core.floating.NetworkFloatingManager;

import org.greenrobot.eventbus.EventBus;

import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.service.NetworkFloatingService;
import vip.qufenqian.crayfish.util.PermissionJumpUtil;
import vip.qufenqian.crayfish.util.PrefUtils;
import vip.qufenqian.netflowlibrary.R;

public class NetflowSettingActivity extends BaseActivity {
    @Override
    protected boolean shouldShowBackButton() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netflow_setting);
        setupToolbar("悬浮球设置", null, 0, true, R.id.root);
        // When the service reports the app option hidden for this package, the appRb choice is
        // removed from the group.
        if (NetworkFloatingService.isAppOptionHidden(getPackageName()))
            findViewById(R.id.appRb).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either request code starts the floating service and marks it enabled, whatever
        // resultCode is. It then re-reads the permissions so the panel matches what was actually
        // granted.
        if (requestCode == 20010 || requestCode == 20011) {
            NetworkFloatingService.start(getApplicationContext());
            NetworkFloatingService.setEnabled(true);
            initView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permissions can change in system settings while this screen is in the background, so the
        // state is rebuilt on every resume.
        initView();
    }

    private void initView() {
        boolean overlayAllow = PermissionManager.canDrawOverlays(getApplicationContext());
        boolean popupAllow = PermissionManager.hasBackgroundPopupPermission(getApplicationContext());

        // 待授权类型：1为悬浮窗权限未授权，2为后台弹出界面权限未授权，3为两者都未授权
        int showGrandType;
        // Type 0, which the comment above leaves out, means both permissions are granted.
        if (!overlayAllow && !popupAllow)
            showGrandType = 3;
        else if (!overlayAllow)
            showGrandType = 1;
        else if (!popupAllow)
            showGrandType = 2;
        else
            showGrandType = 0;

        // The radio group depends only on the overlay permission. It shows for type 0 and for type
        // 2, where only the background popup is missing.
        boolean showRb = showGrandType == 0 || showGrandType == 2;

        // 显示单选按钮
        RadioGroup rgs = findViewById(R.id.rgs);
        rgs.setVisibility(showRb ? View.VISIBLE : View.GONE);
        // 显示/隐藏权限申请栏
        findViewById(R.id.grandPnl).setVisibility(showGrandType == 0 ? View.GONE : View.VISIBLE);
        if (showGrandType != 0) {
            String tip = "请先授权";
            // For type 3 the pieces join into 请先授权【手机悬浮窗】和【后台弹出界面】权限, 打开流量球可获得手机全流量奖励特权. Type 2
            // ends instead with the quick-open text.
            if (showGrandType == 1 || showGrandType == 3)
                tip = tip + "【手机悬浮窗】";
            if (showGrandType == 3)
                tip = tip + "和";
            if (showGrandType == 2 || showGrandType == 3)
                tip = tip + "【后台弹出界面】";
            if (showGrandType != 2)
                tip = tip + "权限, 打开流量球可获得手机全流量奖励特权";
            else
                tip = tip + "权限, 点击流量球可快速打开应用";
            ((TextView) findViewById(R.id.tipTv)).setText(tip);
        }

        // 流量球显示模式选择
        if (showRb) {
            // The listener is reattached on every initView. When the checked id changes, rgs.check
            // below fires it too, so restoring the saved mode re-runs this logic with the same
            // value.
            rgs.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == R.id.allRb)
                    NetworkFloatingService.displayMode = 1;
                else if (checkedId == R.id.appRb)
                    NetworkFloatingService.displayMode = 2;
                else if (checkedId == R.id.noneRb)
                    NetworkFloatingService.displayMode = 3;

                // The old value is read before saving so the transition can be compared. For
                // example, 3 to 1 posts an empty SpeedUpdateEvent and refreshes visibility, 2 to 3
                // only refreshes, and 1 to 2 only saves.
                int oldSetting = PrefUtils.getInt(getApplicationContext(), "netflow_setting_option");
                // 先前是关闭状态时发送更新事件
                if (3 == oldSetting && NetworkFloatingService.displayMode != 3)
                    EventBus.getDefault().post(new SpeedUpdateEvent(""));

                // 保存流量球状态
                PrefUtils.putInt(getApplicationContext(), "netflow_setting_option", NetworkFloatingService.displayMode);
                // 是否隐藏/显示
                if (oldSetting == 3 || ((oldSetting == 1 || oldSetting == 2) && NetworkFloatingService.displayMode == 3))
                    NetworkFloatingManager.getInstance().refreshVisibility();
            });
            int mode = NetworkFloatingService.displayMode;
            // Any displayMode other than 2 or 3 selects allRb.
            rgs.check(mode == 3 ? R.id.noneRb : mode == 2 ? R.id.appRb : R.id.allRb);
        }

        if (showGrandType != 0)
            findViewById(R.id.grandBtn).setOnClickListener((View v) -> {
                // Type 1 opens the overlay settings. Types 2 and 3 both open the background-popup
                // settings.
                if (showGrandType == 1) {
                    PermissionJumpUtil.openOverlaySetting(this);
                } else {
                    PermissionJumpUtil.openBackgroundPopupSetting(this);
                }
            });
    }
}
