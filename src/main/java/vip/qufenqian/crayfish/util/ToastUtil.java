/*
 * Shows a short Toast on the main looper. A call from any other thread is handed over by posting
 * to a Handler on the main looper. The application context is used, so a pending toast does not
 * hold on to the calling Activity.
 */
package vip.qufenqian.crayfish.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts from any thread; a null context or an empty message shows nothing.
 */
public class ToastUtil {

    public static void show(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message)) return;
        Context appContext = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
        } else {
            // The lambda captures appContext and message, so it may run after the calling thread
            // has moved on.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show());
        }
    }

    public static void showRequestError(Context context) {
        // Uses a fixed message through show, so the same null-context rule applies.
        show(context, "网络请求失败，请稍后重试");
    }
}
