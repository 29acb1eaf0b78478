// Stand-in for the Batch SDK's BatchProfileAttributeEditor (com.batch.android): edits of the profile's attributes, applied on save.
package com.batch.android;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BatchProfileAttributeEditor {

    // A null value removes the attribute.
    private final Map<String, Object> changes = new LinkedHashMap<>();

    BatchProfileAttributeEditor() {
    }

    public BatchProfileAttributeEditor setAttribute(String key, List<String> value) {
        changes.put(key, new ArrayList<>(value));
        return this;
    }

    public BatchProfileAttributeEditor setAttribute(String key, long value) {
        changes.put(key, value);
        return this;
    }

    public BatchProfileAttributeEditor setAttribute(String key, double value) {
        changes.put(key, value);
        return this;
    }

    public BatchProfileAttributeEditor setAttribute(String key, boolean value) {
        changes.put(key, value);
        return this;
    }

    public BatchProfileAttributeEditor setAttribute(String key, Date value) {
        changes.put(key, value);
        return this;
    }

    public BatchProfileAttributeEditor setAttribute(String key, String value) {
        changes.put(key, value);
        return this;
    }

    public BatchProfileAttributeEditor setAttribute(String key, URI value) {
        changes.put(key, value);
        return this;
    }

    public BatchProfileAttributeEditor removeAttribute(String key) {
        changes.put(key, null);
        return this;
    }

    // Applies the edits made since the last save; nothing is kept while Batch is opted out.
    public void save() {
        Batch.Profile.apply(changes);
        changes.clear();
    }
}
