/*
 * Stand-in for the company's ad/user SDK live wallpaper helper (vip.qfq.sdk.ad.wallpaper.QfqLiveWallpaperManager,
 * not served), on Android's WallpaperManager: "running" means the current live wallpaper belongs to this app;
 * opening shows the system picker for this app's wallpaper service, or the live wallpaper chooser without one.
 */
package vip.qfq.sdk.ad.wallpaper;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;

import java.util.List;

public class QfqLiveWallpaperManager {
    private static final QfqLiveWallpaperManager INSTANCE = new QfqLiveWallpaperManager();

    /**
     * Hears whether the wallpaper setting screen could be opened.
     */
    public interface LiveWallpaperSettingListener {
        void onSettingOpened();

        void onSettingFailed(String message);
    }

    private LiveWallpaperSettingListener listener;

    public static QfqLiveWallpaperManager getInstance() {
        return INSTANCE;
    }

    public static boolean isRunning(Context context) {
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        return info != null && context.getPackageName().equals(info.getPackageName());
    }

    public LiveWallpaperSettingListener getLiveWallpaperSettingListener() {
        return listener;
    }

    public void setLiveWallpaperSettingListener(LiveWallpaperSettingListener listener) {
        this.listener = listener;
    }

    public void openLiveWallpaper(Activity activity, int requestCode) {
        Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        List<ResolveInfo> services = activity.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(activity.getPackageName()), 0);
        if (!services.isEmpty()) {
            intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(activity.getPackageName(), services.get(0).serviceInfo.name));
        }
        try {
            activity.startActivityForResult(intent, requestCode);
            if (listener != null) {
                listener.onSettingOpened();
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onSettingFailed(e.getMessage());
            }
        }
    }
}
