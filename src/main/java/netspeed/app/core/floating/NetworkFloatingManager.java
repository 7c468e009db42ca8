package netspeed.app.core.floating;

import vip.qufenqian.crayfish.service.NetworkFloatingService;

/**
 * Decides whether the floating speed ball shows, from its settings: switched on, display mode not 3 (none),
 * and in mode 2 only while the app is in front. The overlay permission is the service's own check.
 */
public class NetworkFloatingManager {
    private static final NetworkFloatingManager INSTANCE = new NetworkFloatingManager();

    public static NetworkFloatingManager getInstance() {
        return INSTANCE;
    }

    public boolean isBallShown() {
        int mode = NetworkFloatingService.displayMode;
        return NetworkFloatingService.isEnabled() && mode != 3
                && (mode != 2 || NetworkFloatingService.isAppInForeground());
    }

    /**
     * Shows or hides the running ball by the current settings.
     */
    public void refreshVisibility() {
        NetworkFloatingService.refreshFloatingWindow(null);
    }
}
