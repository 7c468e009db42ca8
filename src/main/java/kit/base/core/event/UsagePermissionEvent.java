package kit.base.core.event;

/**
 * Usage access has been granted: usage lists reload.
 */
public class UsagePermissionEvent {
}
