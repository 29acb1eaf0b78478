// Stand-in for the OneSignal Android SDK 4 (com.onesignal.OneSignal): tags, triggers, consent and the device's subscription kept on the device.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * There is no OneSignal server here: the tags and the consent are kept in SharedPreferences, and
 * the device registers locally once the app id is set (the user id is made on the device and kept).
 * In-app messages only come from the server, so none is ever displayed; the triggers are kept.
 * Callbacks run on the main looper, as posted tasks.
 */
public class OneSignal {

    public interface OSGetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    public interface ChangeTagsUpdateHandler {
        void onSuccess(JSONObject tags);

        void onFailure(SendTagsError error);
    }

    public static class SendTagsError {
        private final int code;
        private final String message;

        SendTagsError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    public interface OSInAppMessageClickHandler {
        void inAppMessageClicked(OSInAppMessageAction result);
    }

    // Named in the manifest by the meta-data "com.onesignal.NotificationServiceExtension".
    public interface OSRemoteNotificationReceivedHandler {
        void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent);
    }

    private static final String PREFERENCES = "OneSignal";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static Context context;
    private static String appId;
    private static boolean locationShared = true;
    private static boolean inAppMessagesPaused;
    private static JSONObject tags = new JSONObject();
    private static boolean consent;
    private static String userId;
    private static final Map<String, Object> triggers = new HashMap<>();
    private static final List<OSSubscriptionObserver> subscriptionObservers = new ArrayList<>();
    private static OSInAppMessageClickHandler inAppMessageClickHandler;
    private static OSInAppMessageLifecycleHandler inAppMessageLifecycleHandler;

    public static void initWithContext(Context context) {
        OneSignal.context = context.getApplicationContext();
        SharedPreferences preferences = preferences();
        try {
            tags = new JSONObject(preferences.getString("tags", "{}"));
        } catch (JSONException e) {
            tags = new JSONObject();
        }
        consent = preferences.getBoolean("consent", false);
        userId = preferences.getString("userId", null);
        register();
    }

    public static void setAppId(String appId) {
        OneSignal.appId = appId;
        register();
    }

    /**
     * The flag is only stored and nothing in this stub reads it, whereas the real SDK stops
     * collecting and sending the device's location while it is false.
     */
    public static void setLocationShared(boolean shared) {
        locationShared = shared;
    }

    /**
     * Only stored: with no in-app messages in this stub the flag changes nothing, whereas in the
     * real SDK true holds in-app messages back from display until it is set to false again.
     */
    public static void pauseInAppMessages(boolean pause) {
        inAppMessagesPaused = pause;
    }

    public static void getTags(OSGetTagsHandler handler) {
        JSONObject copy = copy(tags);
        MAIN.post(() -> handler.tagsAvailable(copy));
    }

    public static void sendTags(JSONObject keyValues) {
        sendTags(keyValues, null);
    }

    // An empty value deletes the tag.
    public static void sendTags(JSONObject keyValues, ChangeTagsUpdateHandler handler) {
        if (keyValues == null) {
            if (handler != null) {
                MAIN.post(() -> handler.onFailure(new SendTagsError(-1, "Attempted to send null tags")));
            }
            return;
        }
        Iterator<String> keys = keyValues.keys();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                String value = keyValues.optString(key, "");
                if (value.isEmpty()) {
                    tags.remove(key);
                } else {
                    tags.put(key, value);
                }
            }
        } catch (JSONException e) {
            if (handler != null) {
                MAIN.post(() -> handler.onFailure(new SendTagsError(-1, e.getMessage())));
            }
            return;
        }
        if (context != null) {
            preferences().edit().putString("tags", tags.toString()).apply();
        }
        if (handler != null) {
            JSONObject copy = copy(tags);
            MAIN.post(() -> handler.onSuccess(copy));
        }
    }

    public static void addTrigger(String key, Object value) {
        triggers.put(key, value);
    }

    public static void setInAppMessageClickHandler(OSInAppMessageClickHandler handler) {
        inAppMessageClickHandler = handler;
    }

    public static void setInAppMessageLifecycleHandler(OSInAppMessageLifecycleHandler handler) {
        inAppMessageLifecycleHandler = handler;
    }

    public static boolean userProvidedPrivacyConsent() {
        return consent;
    }

    public static void provideUserConsent(boolean consent) {
        OneSignal.consent = consent;
        if (context != null) {
            preferences().edit().putBoolean("consent", consent).apply();
        }
    }

    // Null until initWithContext has run.
    public static OSDeviceState getDeviceState() {
        return context == null ? null : new OSDeviceState(userId);
    }

    public static void addSubscriptionObserver(OSSubscriptionObserver observer) {
        subscriptionObservers.add(observer);
    }

    public static void removeSubscriptionObserver(OSSubscriptionObserver observer) {
        subscriptionObservers.remove(observer);
    }

    // Registration needs the context and the app id; it gives the device its user id once and
    // then tells the subscription observers.
    private static void register() {
        if (context == null || appId == null || appId.isEmpty() || userId != null) {
            return;
        }
        MAIN.post(() -> {
            if (userId != null) {
                return;
            }
            userId = UUID.randomUUID().toString();
            preferences().edit().putString("userId", userId).apply();
            OSSubscriptionStateChanges changes = new OSSubscriptionStateChanges(new OSSubscriptionState(null), new OSSubscriptionState(userId));
            for (OSSubscriptionObserver observer : new ArrayList<>(subscriptionObservers)) {
                observer.onOSSubscriptionChanged(changes);
            }
        });
    }

    private static SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static JSONObject copy(JSONObject object) {
        try {
            return new JSONObject(object.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
