package vip.qufenqian.crayfish.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

/**
 * Starting the app's services, and leaving the app.
 */
public class ServiceStarter {

    /**
     * From Android 8 a service started from the background must be a foreground service.
     */
    public static void start(Context context, Intent intent) {
        if (context == null || intent == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Closes every screen of the app and ends its process.
     */
    public static void exitApp(Activity activity) {
        if (activity != null) activity.finishAffinity();
        Process.killProcess(Process.myPid());
    }
}
