package kit.app.common.event;

/**
 * A native action asked for by a web page (e.g. a calendar reminder): its name and its data as the page sent it.
 */
public class PendingActionEvent {
    public final String action;
    public final String data;

    public PendingActionEvent(String action, String data) {
        this.action = action;
        this.data = data;
    }
}
