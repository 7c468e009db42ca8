package vip.qufenqian.crayfish.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Keeps each app's label and icon on disk, so an app can still be named and shown after it is uninstalled:
 * "&lt;package&gt;.txt" holds the label and "&lt;package&gt;.png" the icon, in getAppInfoDir.
 */
public class AppInfoUtil {

    /**
     * The folder of the saved entries, or null when it cannot be made.
     */
    public static File getAppInfoDir(Context context) {
        File dir = new File(context.getFilesDir(), "appinfo");
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    public static void saveAppInfo(Context context, ApplicationInfo info) {
        File dir = getAppInfoDir(context);
        if (dir == null || info == null) return;
        PackageManager pm = context.getPackageManager();
        try (OutputStream out = new FileOutputStream(new File(dir, info.packageName + ".txt"))) {
            out.write(String.valueOf(pm.getApplicationLabel(info)).getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Drawable icon = pm.getApplicationIcon(info);
        int w = Math.max(1, icon.getIntrinsicWidth());
        int h = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, w, h);
        icon.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File(dir, info.packageName + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
