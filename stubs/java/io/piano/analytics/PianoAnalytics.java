// Stand-in for Piano Analytics 3 (io.piano.analytics.PianoAnalytics): records the events it is sent, with the properties and user in force.
package io.piano.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Nothing is sent anywhere: each event is recorded in sentEvents as it would leave, with the
 * properties set by setProperty merged in (a non-persistent one only into the next event) and
 * the user id. The privacy mode and the privacy include lists are kept as given.
 */
public class PianoAnalytics {

    public enum PrivacyVisitorMode {
        OPTIN("optin"),
        OPTOUT("optout"),
        EXEMPT("exempt");

        private final String value;

        PrivacyVisitorMode(String value) {
            this.value = value;
        }

        public String stringValue() {
            return value;
        }
    }

    public enum PrivacyStorageFeature {
        VISITOR
    }

    private static PianoAnalytics instance;

    final List<Event> sentEvents = new ArrayList<>();
    final Map<String, Set<String>> privacyIncludes = new HashMap<>();
    private final Map<String, Object> persistentProperties = new HashMap<>();
    private final Map<String, Object> nextEventProperties = new HashMap<>();
    private Configuration configuration;
    private String privacyMode;
    private String user;

    private PianoAnalytics() {
    }

    /**
     * The context is ignored in this stub, unlike the SDK, which keeps it to store its visitor
     * data on the device. Every call returns the same instance, whatever context is passed.
     */
    public static synchronized PianoAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new PianoAnalytics();
        }
        return instance;
    }

    public synchronized void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
        privacyMode = configuration.privacyDefaultMode;
    }

    public synchronized void privacySetMode(String mode) {
        privacyMode = mode;
    }

    public synchronized void privacyIncludeStorageKey(PrivacyStorageFeature feature, String[] modes) {
        include("storage:" + feature, modes);
    }

    public synchronized void privacyIncludeProperty(String property, String[] modes) {
        include("property:" + property, modes);
    }

    public synchronized void privacyIncludeProperties(String[] properties, String[] modes) {
        for (String property : properties) {
            privacyIncludeProperty(property, modes);
        }
    }

    // Without modes, the properties are included in every mode.
    public synchronized void privacyIncludeProperties(String[] properties) {
        privacyIncludeProperties(properties, new String[]{"*"});
    }

    public synchronized void privacyIncludeEvent(String event, String[] modes) {
        include("event:" + event, modes);
    }

    public synchronized void setProperty(String key, Object value, boolean persistent) {
        (persistent ? persistentProperties : nextEventProperties).put(key, value);
    }

    public synchronized void setUser(String id) {
        user = id;
    }

    public synchronized void deleteUser() {
        user = null;
    }

    public void sendEvent(Event event) {
        sendEvents(Arrays.asList(event));
    }

    /**
     * Each event is recorded with all its merged properties, whatever the privacy mode and the
     * include lists say. The SDK, unlike this stub, leaves out the properties that the current
     * mode does not allow before sending.
     */
    public synchronized void sendEvents(List<Event> events) {
        for (Event event : events) {
            Map<String, Object> data = new HashMap<>(persistentProperties);
            data.putAll(nextEventProperties);
            data.putAll(event.getData());
            if (user != null) {
                data.put("user_id", user);
            }
            data.put("visitor_privacy_mode", privacyMode);
            sentEvents.add(new Event(event.getName(), data));
        }
        nextEventProperties.clear();
    }

    private void include(String key, String[] modes) {
        Set<String> set = privacyIncludes.get(key);
        if (set == null) {
            set = new HashSet<>();
            privacyIncludes.put(key, set);
        }
        set.addAll(Arrays.asList(modes));
    }
}
