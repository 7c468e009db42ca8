package vip.qufenqian.crayfish.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import vip.qufenqian.cleaner.bean.SimpleAppInfo;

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

    /**
     * An installed app's name and icon, else the saved copy (icon as a file path), else null.
     */
    public static SimpleAppInfo getAppInfo(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return new SimpleAppInfo(String.valueOf(pm.getApplicationLabel(info)), pm.getApplicationIcon(info), null);
        } catch (PackageManager.NameNotFoundException e) {
            // removed: the saved copy below
        }
        File dir = getAppInfoDir(context);
        File label = dir == null ? null : new File(dir, packageName + ".txt");
        if (label == null || !label.isFile()) return null;
        byte[] bytes = new byte[(int) label.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(label))) {
            in.readFully(bytes);
            File icon = new File(dir, packageName + ".png");
            return new SimpleAppInfo(new String(bytes, "UTF-8"), null, icon.isFile() ? icon.getAbsolutePath() : null);
        } catch (Exception e) {
            return null;
        }
    }
}
