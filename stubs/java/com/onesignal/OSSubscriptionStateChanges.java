// Stand-in for OneSignal SDK 4's OSSubscriptionStateChanges (com.onesignal): the states before and after a subscription change.
package com.onesignal;

public class OSSubscriptionStateChanges {

    private final OSSubscriptionState from;
    private final OSSubscriptionState to;

    OSSubscriptionStateChanges(OSSubscriptionState from, OSSubscriptionState to) {
        this.from = from;
        this.to = to;
    }

    public OSSubscriptionState getFrom() {
        return from;
    }

    public OSSubscriptionState getTo() {
        return to;
    }
}
