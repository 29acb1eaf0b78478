// Stand-in for the Batch SDK's own JSON exception (com.batch.android.json.JSONException), distinct from org.json's.
package com.batch.android.json;

public class JSONException extends Exception {

    public JSONException(String message) {
        super(message);
    }
}
