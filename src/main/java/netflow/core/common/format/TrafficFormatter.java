package netflow.core.common.format;

import app.tools.AppUtils;

/**
 * Byte counts as text ("1.5 KB"), as AppUtils.formatBytes writes them.
 */
public class TrafficFormatter {

    public static String formatBytes(long bytes) {
        return AppUtils.formatBytes(bytes);
    }
}
