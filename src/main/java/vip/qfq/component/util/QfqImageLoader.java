package vip.qfq.component.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Tab icons may be web images: they are fetched ahead into the app's cache (cache/tab_icons, one file per URL) so
 * the bar need not wait for them. Icons named as local drawables need nothing ahead.
 */
public class QfqImageLoader {

    public static void preloadTabIcon(Context context, String url, boolean protruding) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return;
        }
        final File file = new File(new File(context.getCacheDir(), "tab_icons"), Integer.toHexString(url.hashCode()));
        if (file.exists()) {
            return;
        }
        new Thread(() -> {
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                file.delete();
            }
        }, "tab-icon").start();
    }
}
