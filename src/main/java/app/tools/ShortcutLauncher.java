/*
 * Static shortcuts that open the tool screens: two cleaner activities, the netflow manager, and
 * two web pages built from UrlConfig base URLs. openJunkCleaner and openScanRam set two static
 * activity fields to 0 before navigating. openScanRam opens the boost screen instead of a scan
 * when a boost was recorded recently.
 */
package app.tools;

import android.content.Context;

import vip.qufenqian.cleaner.boost.BoostActivity;
import vip.qufenqian.cleaner.boost.ScanRamActivity;
import vip.qufenqian.cleaner.core.CleanerManager;
import vip.qufenqian.cleaner.junk.JunkActivity;
import vip.qufenqian.crayfish.entities.common.MyWebConfig;
import vip.qufenqian.crayfish.function.netflow.NetflowSoftwareManagerActivity;
import vip.qufenqian.crayfish.util.ActivityJumpUtils;
import vip.qufenqian.crayfish.util.PrefUtils;
import vip.qufenqian.crayfish.util.WebPageLauncher;

import config.UrlConfig;

/**
 * 各工具页面的启动入口。
 */
public class ShortcutLauncher {
    /**
     * How long after a boost (ScanRamActivity's "LAST_SPEED_UP") the boost screen shows instead of a new scan.
     */
    private static final long SPEED_UP_SPAN = 3 * 60 * 1000L;

    public static void openJunkCleaner(Context context) {
        ScanRamActivity.runningFlag = 0;
        JunkActivity.cleanState = 0;
        ActivityJumpUtils.jump(context, JunkActivity.class);
    }
    public static void openScanRam(Context context) {
        ScanRamActivity.runningFlag = 0;
        JunkActivity.cleanState = 0;
        // Within SPEED_UP_SPAN of the last boost, CleanerManager is refreshed and BoostActivity
        // opens; a boost 120,000 ms ago is under 180,000 ms, while a missing value defaults to 0
        // and so leads to the scan.
        if (System.currentTimeMillis() - PrefUtils.getLong(context, "LAST_SPEED_UP", 0L) < SPEED_UP_SPAN) {
            CleanerManager.getInstance().refresh(context);
            ActivityJumpUtils.jump(context, BoostActivity.class);
            return;
        }
        ActivityJumpUtils.jump(context, ScanRamActivity.class);
    }
    public static void openNetflowManager(Context context) {
        ActivityJumpUtils.jump(context, NetflowSoftwareManagerActivity.class);
    }

    public static void openSpeedTest(Context context) {
        WebPageLauncher.open(context, new MyWebConfig()
                .setTitle("网络测速")
                .setUrl(UrlConfig.getToolBaseUrl() + "speedtest")
                .setUsedSelfActivity());
    }

    public static void openUnicomPromo(Context context) {
        // "#00ffffff" has zero alpha, so the status bar is transparent over the page.
        WebPageLauncher.open(context, new MyWebConfig().setUrl(UrlConfig.getWebBaseUrl() + "page/active/unicom0507").setStatusBarColor("#00ffffff"));
    }
}
