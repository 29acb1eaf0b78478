// Stand-in for OneSignal SDK 4's OSDeviceState (com.onesignal): the device's state at the time it was asked.
package com.onesignal;

public class OSDeviceState {

    private final String userId;

    OSDeviceState(String userId) {
        this.userId = userId;
    }

    // Null until the device has registered.
    public String getUserId() {
        return userId;
    }
}
