package module.common.core.helper;

/**
 * Whether the netflow web tab is out of sight (another tab, or the page hidden): the floating ball shows the speed then.
 */
public class ForegroundStateHolder {

    private static final ForegroundStateHolder sInstance = new ForegroundStateHolder();

    public static ForegroundStateHolder getInstance() {
        return sInstance;
    }

    private volatile boolean inBackground = true;

    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    public boolean isInBackground() {
        return inBackground;
    }
}
