// Stand-in for OneSignal SDK 4's OSInAppMessage (com.onesignal): an in-app message as its handlers see it.
package com.onesignal;

public class OSInAppMessage {

    private final String messageId;

    OSInAppMessage(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }
}
