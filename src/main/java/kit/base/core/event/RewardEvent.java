package kit.base.core.event;

/**
 * Asks MainActivity to play the reward ad of the given type when show is true.
 */
public class RewardEvent {
    public final boolean show;
    public final String adType;

    public RewardEvent(boolean show, String adType) {
        this.show = show;
        this.adType = adType;
    }
}
