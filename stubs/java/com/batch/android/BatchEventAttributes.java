// Stand-in for the Batch SDK's BatchEventAttributes (com.batch.android): the attributes of a tracked event.
package com.batch.android;

import java.net.URI;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class BatchEventAttributes {

    /**
     * Keys and values go in unchecked here; Batch validates an event's attributes when it is
     * tracked.
     */
    final Map<String, Object> attributes = new LinkedHashMap<>();

    public BatchEventAttributes put(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public BatchEventAttributes put(String key, URI value) {
        attributes.put(key, value);
        return this;
    }

    public BatchEventAttributes put(String key, float value) {
        attributes.put(key, value);
        return this;
    }

    public BatchEventAttributes put(String key, double value) {
        attributes.put(key, value);
        return this;
    }

    public BatchEventAttributes put(String key, int value) {
        attributes.put(key, value);
        return this;
    }

    public BatchEventAttributes put(String key, long value) {
        attributes.put(key, value);
        return this;
    }

    public BatchEventAttributes put(String key, boolean value) {
        attributes.put(key, value);
        return this;
    }

    public BatchEventAttributes put(String key, Date value) {
        attributes.put(key, value);
        return this;
    }

    public BatchEventAttributes put(String key, BatchEventAttributes value) {
        attributes.put(key, value);
        return this;
    }
}
