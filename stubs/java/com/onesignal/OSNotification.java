// Stand-in for OneSignal SDK 4's OSNotification (com.onesignal): a received push, read from its payload.
package com.onesignal;

import org.json.JSONObject;

/**
 * The payload is the push's data: "alert" holds the body, and "custom" a JSON object with the
 * notification id in "i" and the additional data in "a".
 */
public class OSNotification {

    private final String rawPayload;
    private final String body;
    private final String notificationId;
    private final JSONObject additionalData;

    OSNotification(JSONObject payload) {
        rawPayload = payload.toString();
        body = payload.optString("alert", null);
        JSONObject custom = null;
        try {
            custom = new JSONObject(payload.optString("custom", "{}"));
        } catch (Exception ignored) {
        }
        notificationId = custom == null ? null : custom.optString("i", null);
        additionalData = custom == null ? null : custom.optJSONObject("a");
    }

    public String getRawPayload() {
        return rawPayload;
    }

    public String getBody() {
        return body;
    }

    public String getNotificationId() {
        return notificationId;
    }

    // Null when the push carries no additional data.
    public JSONObject getAdditionalData() {
        return additionalData;
    }
}
