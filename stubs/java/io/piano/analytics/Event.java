// Stand-in for Piano Analytics' Event (io.piano.analytics): an event name and its properties.
package io.piano.analytics;

import java.util.HashMap;
import java.util.Map;

public class Event {

    private final String name;
    private final Map<String, Object> data;

    public Event(String name, Map<String, Object> data) {
        this.name = name;
        this.data = data == null ? new HashMap<>() : new HashMap<>(data);
    }

    public String getName() {
        return name;
    }

    // Mutable: properties may still be added before the event is sent.
    public Map<String, Object> getData() {
        return data;
    }
}
