// Stand-in for the Batch SDK's BatchPushPayload (com.batch.android): a Batch push's data.
package com.batch.android;

import android.os.Bundle;

public class BatchPushPayload implements UserActionSource {

    public static class ParsingException extends Exception {
        ParsingException(String message) {
            super(message);
        }
    }

    private final Bundle pushBundle;

    private BatchPushPayload(Bundle pushBundle) {
        this.pushBundle = pushBundle;
    }

    // A Batch push carries its own data under "com.batch".
    public static BatchPushPayload payloadFromReceiverExtras(Bundle extras) throws ParsingException {
        if (extras == null || extras.getString("com.batch") == null) {
            throw new ParsingException("Not a Batch push");
        }
        return new BatchPushPayload(extras);
    }

    public Bundle getPushBundle() {
        return pushBundle;
    }
}
