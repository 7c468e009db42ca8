package vip.qfq.component.util;

import android.content.Context;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Tab fragments in the main screen's container, found again by their tag. Each change is done at once, so a
 * fragment counts as added as soon as the call returns.
 */
public class QfqFragmentUtil {

    private static FragmentManager manager(Context context) {
        return ((FragmentActivity) context).getSupportFragmentManager();
    }

    public static void add(Context context, @IdRes int containerId, Fragment fragment, String tag) {
        manager(context).beginTransaction().add(containerId, fragment, tag).commitNowAllowingStateLoss();
    }

    /**
     * Added but hidden, so its page loads before the tab is first shown.
     */
    public static void preloading(Context context, @IdRes int containerId, Fragment fragment, String tag) {
        manager(context).beginTransaction().add(containerId, fragment, tag).hide(fragment).commitNowAllowingStateLoss();
    }

    public static void show(Context context, String tag) {
        Fragment fragment = manager(context).findFragmentByTag(tag);
        if (fragment != null) {
            manager(context).beginTransaction().show(fragment).commitNowAllowingStateLoss();
        }
    }

    public static void hide(Context context, String tag) {
        Fragment fragment = manager(context).findFragmentByTag(tag);
        if (fragment != null) {
            manager(context).beginTransaction().hide(fragment).commitNowAllowingStateLoss();
        }
    }
}
