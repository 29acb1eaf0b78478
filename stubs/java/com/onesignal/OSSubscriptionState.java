// Stand-in for OneSignal SDK 4's OSSubscriptionState (com.onesignal): one side of a subscription change.
package com.onesignal;

public class OSSubscriptionState {

    private final String userId;

    OSSubscriptionState(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
