package kit.base.core.event.signin;

/**
 * Posted sticky when today's sign-in reward is taken and tomorrow's waits.
 */
public class RewardSignInEvent {
}
