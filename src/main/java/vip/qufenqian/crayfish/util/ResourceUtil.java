/*
 * Looks up ids of four resource types by name through Resources.getIdentifier, always in the
 * calling context's own package.
 */
package vip.qufenqian.crayfish.util;

import android.content.Context;

/**
 * Resource ids looked up by name in the context's package; 0 when there is none.
 */
public class ResourceUtil {

    private static int get(Context context, String name, String type) {
        // A misspelt name or the wrong type yields 0 rather than an exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getViewId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return get(context, name, "color");
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }
}
