package kit.base.core.event;

/**
 * Asks MainActivity to check the new-user sign-in reward.
 */
public class SignInCheckEvent {
}
