package kit.base.core.manager;

/**
 * Records when the whole app last came back to the foreground.
 */
public class AppStateTracker {

    private static final AppStateTracker sInstance = new AppStateTracker();

    public static AppStateTracker getInstance() {
        return sInstance;
    }

    private volatile long lastForegroundTime;

    public void onAppForeground() {
        lastForegroundTime = System.currentTimeMillis();
    }
}
