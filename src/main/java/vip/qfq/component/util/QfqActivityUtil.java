package vip.qfq.component.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class QfqActivityUtil {

    /**
     * A context that is not an Activity (the Application on a hot start) opens the screen in a new task.
     */
    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Class<?> clazz, int requestCode) {
        activity.startActivityForResult(new Intent(activity, clazz), requestCode);
    }
}
