/*
 * Plain event object that pairs a PushMessage with an int type; both fields are public and
 * mutable.
 */
package vip.qfq.component.event;

import vip.qfq.component.storage.PushMessage;

public class GeTuiPushEvent {

    public PushMessage pushMessage;
    public int type;

    public GeTuiPushEvent(PushMessage pushMessage, int type) {
        this.pushMessage = pushMessage;
        this.type = type;
    }
}
