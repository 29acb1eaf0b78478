// Stand-in for OneSignal SDK 4's OSNotificationReceivedEvent (com.onesignal): a received push handed to the app's extension.
package com.onesignal;

public class OSNotificationReceivedEvent {

    private final OSNotification notification;
    private boolean completed;

    OSNotificationReceivedEvent(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }

    // The app completes with null: it displays the push itself, so the SDK displays nothing.
    public synchronized void complete(OSNotification notification) {
        completed = true;
    }
}
