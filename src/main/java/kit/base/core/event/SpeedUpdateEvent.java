package kit.base.core.event;

/**
 * A speed text for the floating ball, e.g. "1.2 KB/s". An empty text only asks for a refresh.
 */
public class SpeedUpdateEvent {
    private final String speedText;

    public SpeedUpdateEvent(String speedText) {
        this.speedText = speedText;
    }

    public String getSpeedText() {
        return speedText;
    }
}
