package vip.qufenqian.cleaner.core;

import android.content.Context;

import vip.qufenqian.cleaner.manager.CleanManager;

/**
 * The cleaner's figures as the home page refreshes them; the work is CleanManager's.
 */
public class CleanerManager {
    private static final CleanerManager INSTANCE = new CleanerManager();

    public static CleanerManager getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the memory figures again.
     */
    public void refresh(Context context) {
        CleanManager.getInstance().init(context);
    }
}
