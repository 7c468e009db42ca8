package kit.base.core.wallpaper;

import android.util.Log;

import vip.qfq.sdk.ad.wallpaper.QfqLiveWallpaperManager;

/**
 * The default listener of the live wallpaper setting: it logs whether the setting screen opened.
 */
public class LiveWallpaperListener implements QfqLiveWallpaperManager.LiveWallpaperSettingListener {
    private static final String TAG = "LiveWallpaperListener";

    @Override
    public void onSettingOpened() {
        Log.i(TAG, "live wallpaper setting opened");
    }

    @Override
    public void onSettingFailed(String message) {
        Log.w(TAG, "live wallpaper setting failed: " + message);
    }
}
