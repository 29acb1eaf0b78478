// Stand-in for the Batch SDK 2 (com.batch.android.Batch): push display and opening, user actions, profile attributes and events, opt-in/out.
package com.batch.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.batch.android.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * There is no Batch server here: the profile's attributes and the tracked events are kept in
 * memory, the opt-out in SharedPreferences. A push reaches the app through
 * Batch.Push.displayNotification; tapping it (or one of its buttons) opens the app, and
 * onStart / onNewIntent then dispatch NOTIFICATION_OPEN (or run the registered action).
 * In-app messages only come from the server, so none is ever pending.
 */
public class Batch {

    static final String PUSH_EXTRA = "com.batch.push";
    static final String ACTION_EXTRA = "com.batch.action";
    static final String ACTION_ARGS_EXTRA = "com.batch.action.args";
    static final String NOTIFICATION_ID_EXTRA = "com.batch.notification_id";

    private static String apiKey;
    private static Context context;
    private static boolean optedOut;

    public static void start(String apiKey) {
        Batch.apiKey = apiKey;
    }

    public static void optIn(Context context) {
        setOptedOut(context, false);
    }

    public static void optOut(Context context) {
        setOptedOut(context, true);
    }

    public static void onStart(Activity activity) {
        setContext(activity);
        handleIntent(activity, activity.getIntent());
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        setContext(activity);
        handleIntent(activity, intent);
    }

    private static void setOptedOut(Context context, boolean optedOut) {
        setContext(context);
        Batch.optedOut = optedOut;
        context.getSharedPreferences("com.batch", Context.MODE_PRIVATE).edit().putBoolean("opted_out", optedOut).apply();
    }

    private static void setContext(Context context) {
        if (Batch.context == null) {
            Batch.context = context.getApplicationContext();
            optedOut = Batch.context.getSharedPreferences("com.batch", Context.MODE_PRIVATE).getBoolean("opted_out", false);
        }
    }

    static boolean isRunning() {
        return apiKey != null && context != null && !optedOut;
    }

    static Intent openIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return intent == null ? new Intent().setPackage(context.getPackageName()) : intent;
    }

    // The extras are removed once handled, so an intent is handled once.
    private static void handleIntent(Context context, Intent intent) {
        if (intent == null || apiKey == null) {
            return;
        }
        Bundle push = intent.getBundleExtra(PUSH_EXTRA);
        if (push != null) {
            intent.removeExtra(PUSH_EXTRA);
            EventDispatcher.dispatch(EventDispatcher.Type.NOTIFICATION_OPEN, push);
        }
        String identifier = intent.getStringExtra(ACTION_EXTRA);
        if (identifier != null) {
            String args = intent.getStringExtra(ACTION_ARGS_EXTRA);
            int notificationId = intent.getIntExtra(NOTIFICATION_ID_EXTRA, 0);
            intent.removeExtra(ACTION_EXTRA);
            NotificationManagerCompat.from(context).cancel(notificationId);
            UserAction action = Actions.actions.get(identifier);
            if (action != null) {
                try {
                    action.getRunnable().performAction(context, identifier, new JSONObject(args), null);
                } catch (com.batch.android.json.JSONException e) {
                    android.util.Log.w("Batch", "Bad action arguments", e);
                }
            }
        }
    }

    public static final class Push {

        private static int smallIconResourceId;
        private static int notificationsColor;
        private static final BatchNotificationChannelsManager channelsManager = new BatchNotificationChannelsManager();
        private static BatchNotificationInterceptor interceptor;

        public static void setSmallIconResourceId(int resourceId) {
            smallIconResourceId = resourceId;
        }

        public static void setNotificationsColor(int color) {
            notificationsColor = color;
        }

        public static BatchNotificationChannelsManager getChannelsManager() {
            return channelsManager;
        }

        public static void setNotificationInterceptor(BatchNotificationInterceptor interceptor) {
            Push.interceptor = interceptor;
        }

        // No system prompt is shown here: the answer is whether notifications are already allowed.
        public static void requestNotificationPermission(Context context, BatchPermissionListener listener) {
            boolean granted = NotificationManagerCompat.from(context).areNotificationsEnabled()
                    && (Build.VERSION.SDK_INT < 33
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);
            if (listener != null) {
                listener.onPermissionRequestFinished(granted);
            }
        }

        // Posts the Batch push carried by the intent's extras ("com.batch" marks it; "title" and
        // "msg" are its texts), after the interceptor has had its say.
        public static void displayNotification(Context context, Intent intent) {
            setContext(context);
            Bundle extras = intent.getExtras();
            if (!isRunning() || extras == null || extras.getString("com.batch") == null) {
                return;
            }
            int notificationId = new Random().nextInt();
            String channelId = channelsManager.channelIdOverride != null ? channelsManager.channelIdOverride : "Batch_default";
            PendingIntent openIntent = PendingIntent.getActivity(context, notificationId,
                    openIntent(context).putExtra(PUSH_EXTRA, new Bundle(extras)),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(smallIconResourceId)
                    .setColor(notificationsColor)
                    .setContentTitle(extras.getString("title"))
                    .setContentText(extras.getString("msg"))
                    .setContentIntent(openIntent)
                    .setAutoCancel(true);
            if (interceptor != null) {
                builder = interceptor.getPushNotificationCompatBuilder(context, builder, extras, notificationId);
            }
            if (builder == null) {
                return;
            }
            try {
                NotificationManagerCompat.from(context).notify(notificationId, builder.build());
            } catch (SecurityException e) {
                android.util.Log.w("Batch", "Notifications are not allowed", e);
            }
        }
    }

    public static final class EventDispatcher {

        // Only openings are dispatched here. (The app's Kotlin `when` over this enum has no else
        // branch, so a second constant would stop it compiling.)
        public enum Type {
            NOTIFICATION_OPEN
        }

        /**
         * Here the payload only gives the push payload, while Batch's own also gives values such
         * as the deeplink and custom payload entries.
         */
        public interface Payload {
            BatchPushPayload getPushPayload();
        }

        private static final List<BatchEventDispatcher> dispatchers = new ArrayList<>();

        public static void addDispatcher(BatchEventDispatcher dispatcher) {
            dispatchers.add(dispatcher);
        }

        static void dispatch(Type type, Bundle push) {
            BatchPushPayload pushPayload;
            try {
                pushPayload = BatchPushPayload.payloadFromReceiverExtras(push);
            } catch (BatchPushPayload.ParsingException e) {
                pushPayload = null;
            }
            BatchPushPayload finalPushPayload = pushPayload;
            for (BatchEventDispatcher dispatcher : new ArrayList<>(dispatchers)) {
                dispatcher.dispatchEvent(type, () -> finalPushPayload);
            }
        }
    }

    public static final class Actions {

        static final Map<String, UserAction> actions = new HashMap<>();

        public static void register(UserAction action) {
            actions.put(action.getIdentifier(), action);
        }
    }

    public static final class Messaging {

        private static boolean doNotDisturb;
        private static BatchMessage pendingMessage;

        public static void setDoNotDisturbEnabled(boolean enabled) {
            doNotDisturb = enabled;
        }

        public static BatchMessage popPendingMessage() {
            BatchMessage message = pendingMessage;
            pendingMessage = null;
            return message;
        }

        /**
         * In this stub the message is a plain system dialog with one OK button, not Batch's own
         * in-app message view.
         */
        public static void show(Context context, BatchMessage message) {
            new AlertDialog.Builder(context)
                    .setTitle(message.title)
                    .setMessage(message.body)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    public static final class Profile {

        static final Map<String, Object> attributes = new HashMap<>();
        static final List<String> eventNames = new ArrayList<>();
        static final List<BatchEventAttributes> eventAttributes = new ArrayList<>();

        public static BatchProfileAttributeEditor editor() {
            return new BatchProfileAttributeEditor();
        }

        public static void trackEvent(String name) {
            trackEvent(name, null);
        }

        /**
         * Any name is kept here, with no check of its format, while Batch drops event names it
         * does not accept.
         */
        public static void trackEvent(String name, BatchEventAttributes attributes) {
            if (isRunning()) {
                eventNames.add(name);
                eventAttributes.add(attributes);
            }
        }

        static void apply(Map<String, Object> changes) {
            if (!isRunning()) {
                return;
            }
            for (Map.Entry<String, Object> change : changes.entrySet()) {
                if (change.getValue() == null) {
                    attributes.remove(change.getKey());
                } else {
                    attributes.put(change.getKey(), change.getValue());
                }
            }
        }
    }
}
