// Stand-in for OneSignal SDK 4's OSInAppMessageAction (com.onesignal): a click in an in-app message.
package com.onesignal;

public class OSInAppMessageAction {

    private final String clickName;

    OSInAppMessageAction(String clickName) {
        this.clickName = clickName;
    }

    public String getClickName() {
        return clickName;
    }
}
