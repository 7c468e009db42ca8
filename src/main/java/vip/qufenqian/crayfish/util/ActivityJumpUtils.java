package vip.qufenqian.crayfish.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens a screen from any context; outside an Activity it starts a new task.
 */
public class ActivityJumpUtils {

    public static void jump(Context context, Class<?> target) {
        if (context == null) return;
        jump(context, new Intent(context, target));
    }

    public static void jump(Context context, Intent intent) {
        if (context == null || intent == null) return;
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
