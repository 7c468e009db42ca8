package vip.qufenqian.crayfish.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Images into ImageViews: local files and resources at once, web images in the background.
 */
public class ImageLoadUtil {

    /**
     * A file or content uri, e.g. "file:///data/.../icon.png".
     */
    public static void load(Context context, String uri, ImageView view) {
        if (view == null || TextUtils.isEmpty(uri)) return;
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri))) {
            view.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            // missing or unreadable: the view keeps its image
        }
    }

    /**
     * A web image; a view reused for another url meanwhile keeps the newer image.
     */
    public static void loadImage(Context context, String url, ImageView view) {
        if (view == null || TextUtils.isEmpty(url)) return;
        view.setTag(url);
        AsyncTaskRunner.execute(null, () -> {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                conn.disconnect();
            }
        }, (Bitmap bitmap) -> {
            if (bitmap != null && url.equals(view.getTag())) view.setImageBitmap(bitmap);
        });
    }

    public static void loadDrawable(Context context, ImageView view, int resId) {
        if (view == null) return;
        view.setImageResource(resId);
    }

    /**
     * A drawable resource; an animation-list starts playing.
     */
    public static void loadResource(Context context, int resId, ImageView view) {
        if (view == null) return;
        view.setImageResource(resId);
        Drawable drawable = view.getDrawable();
        if (drawable instanceof AnimationDrawable) ((AnimationDrawable) drawable).start();
    }
}
