/*
 * Picks the bitmap or resource id for a notification icon. Each getter tries its sources in order
 * and falls back to the app's launcher icon when the others give nothing.
 */
package vip.qfq.component.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;

/**
 * Icons of push notifications: a downloaded image from the message's resource folder, else a drawable named by
 * the message, else the app's icon.
 */
public class QfqResourceUtil {

    public static Bitmap getNotificationLargeIcon(Context context, boolean fromInternet, String resourceFolder, String img, String largeIcon) {
        Bitmap bitmap = null;
        if (fromInternet && !TextUtils.isEmpty(img) && resourceFolder != null) {
            // The downloaded image's file name is the decimal hashCode of img inside
            // resourceFolder. A missing or unreadable file decodes to null, so the named drawable
            // is tried next.
            bitmap = BitmapFactory.decodeFile(new File(resourceFolder, String.valueOf(img.hashCode())).getAbsolutePath());
        }
        if (bitmap == null && !TextUtils.isEmpty(largeIcon)) {
            int id = drawableId(context, largeIcon);
            if (id != 0) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), id);
            }
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
        }
        return bitmap;
    }

    public static int getNotificationSmallIconId(Context context, String iconName) {
        int id = TextUtils.isEmpty(iconName) ? 0 : drawableId(context, iconName);
        return id != 0 ? id : context.getApplicationInfo().icon;
    }

    /**
     * Looks the name up as a drawable first, then as a mipmap; 0 means neither exists, and callers
     * then fall back to the app icon.
     */
    private static int drawableId(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id != 0 ? id : context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }
}
