// Stand-in for OneSignal SDK 4's OSInAppMessageLifecycleHandler (com.onesignal): overridable no-op callbacks.
package com.onesignal;

public abstract class OSInAppMessageLifecycleHandler {

    public void onDidDisplayInAppMessage(OSInAppMessage message) {
    }
}
