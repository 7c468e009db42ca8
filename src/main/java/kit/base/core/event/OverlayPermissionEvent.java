package kit.base.core.event;

/**
 * A permission changed while the app was away, e.g. ("canDrawOverlays", true).
 */
public class OverlayPermissionEvent {
    public final String permission;
    public final boolean granted;

    public OverlayPermissionEvent(String permission, boolean granted) {
        this.permission = permission;
        this.granted = granted;
    }
}
