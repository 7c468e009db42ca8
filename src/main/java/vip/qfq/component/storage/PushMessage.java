package vip.qfq.component.storage;

/**
 * The in-app action a push message carries: what to do and its two arguments.
 */
public class PushMessage {
    public String action;
    public String item0;
    public String item1;
}
