/*
 * Formats byte counts as a number and a unit separated by one space, so callers can split the two,
 * and checks whether a file or path exists.
 */
package vip.qufenqian.cleaner.util;

import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

/**
 * 存储工具
 */
public class StorageUtils {
    /**
     * Units step by powers of 1024. GB always keeps one decimal. MB and KB drop the decimal above
     * 100, so 150 MiB gives "150 MB" while 1536 bytes gives "1.5 KB". Anything under 1024,
     * including negative counts, is printed as whole bytes.
     */
    public static String formatSize(long bytes) {
        if (bytes >= 1024 * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1f GB", bytes / (1024 * 1024 * 1024f));
        } else if (bytes >= 1024 * 1024) {
            float mb = bytes / (1024 * 1024f);
            String fixed = mb > 100 ? "%.0f MB" : "%.1f MB";
            return String.format(fixed, bytes / (1024 * 1024f));
        } else if (bytes >= 1024) {
            float value = (bytes / 1024f);
            String fixed = value > 100 ? "%.0f KB" : "%.1f KB";
            return String.format(fixed, value);
        }
        return String.format(Locale.getDefault(), "%d B", bytes);
    }

    public static boolean isExistingFile(File file) {
        return file != null && file.exists();
    }

    public static boolean fileExists(String path) {
        // A null or empty path returns false without touching the file system.
        return !TextUtils.isEmpty(path) && isExistingFile(new File(path));
    }
}
