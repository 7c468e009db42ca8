/*
 * Picks a directory path for cached files: the app's external cache first, then the public
 * Downloads folder, and internal cache only when external storage is unmounted and removable.
 */
package com.zennerix.sdk.ad.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

public class StorageUtil {

    //获取缓存目录，没有则使用download目录代替
    public static String getCacheDirectory(Context context) {
        String cacheDir;
        // External storage counts as usable when it is mounted or when it is built in and not
        // removable.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            try {
                // getExternalCacheDir can return null; the exception this causes is logged and
                // becomes an empty path, which triggers the Downloads fallback.
                cacheDir = context.getExternalCacheDir().getAbsolutePath();
            } catch (Exception e) {
                BxmLog.errorTrace(e);
                cacheDir = "";
            }
            if (TextUtils.isEmpty(cacheDir)) {
                cacheDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            }
        } else {
            cacheDir = context.getCacheDir().getAbsolutePath();
        }
        return cacheDir;
    }
}
