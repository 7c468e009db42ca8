package kit.base.core.event;

/**
 * Today's step count from the step counter: the day it counts for and the steps.
 */
public class StepCountEvent {
    public final String date;
    public final int steps;

    public StepCountEvent(String date, int steps) {
        this.date = date;
        this.steps = steps;
    }
}
