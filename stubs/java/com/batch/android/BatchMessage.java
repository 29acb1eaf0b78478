// Stand-in for the Batch SDK's BatchMessage (com.batch.android): an in-app message held back while "do not disturb" is on.
package com.batch.android;

public class BatchMessage {

    final String title;
    final String body;

    BatchMessage(String title, String body) {
        this.title = title;
        this.body = body;
    }
}
