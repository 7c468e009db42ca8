package sdk.core.common.event;

/**
 * Posted sticky: the native reward pages reload when needRefresh is set.
 */
public class RefreshEvent {
    public final boolean needRefresh;

    public RefreshEvent(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }
}
