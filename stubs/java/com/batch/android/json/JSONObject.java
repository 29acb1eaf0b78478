// Stand-in for the Batch SDK's own JSON object (com.batch.android.json.JSONObject), kept apart from org.json's.
package com.batch.android.json;

/**
 * Only getString, put and toString are offered here, while Batch's JSON class carries the full
 * org.json set of accessors.
 */
public class JSONObject {

    private final org.json.JSONObject object;

    public JSONObject() {
        object = new org.json.JSONObject();
    }

    public JSONObject(String json) throws JSONException {
        try {
            object = new org.json.JSONObject(json);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public String getString(String name) throws JSONException {
        try {
            return object.getString(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public JSONObject put(String name, Object value) throws JSONException {
        try {
            object.put(name, value);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
        return this;
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
