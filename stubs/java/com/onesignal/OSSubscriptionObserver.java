// Stand-in for OneSignal SDK 4's OSSubscriptionObserver (com.onesignal).
package com.onesignal;

public interface OSSubscriptionObserver {
    void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges);
}
