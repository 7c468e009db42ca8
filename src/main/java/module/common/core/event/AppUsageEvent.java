package module.common.core.event;

/**
 * The page asks for the app usage between two times (ms).
 */
public class AppUsageEvent {
    public final long startTime;
    public final long endTime;

    public AppUsageEvent(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
