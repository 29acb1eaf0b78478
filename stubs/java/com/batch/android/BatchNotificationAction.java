// Stand-in for the Batch SDK's BatchNotificationAction (com.batch.android): a button of a push notification that runs a registered action.
package com.batch.android;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.batch.android.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BatchNotificationAction {

    public String actionIdentifier;
    public String label;
    public JSONObject actionArguments;
    public boolean hasUserInterface;

    // Each button opens the app with the action's identifier and arguments; Batch.onStart or
    // Batch.onNewIntent then runs the action registered under that identifier.
    public static List<NotificationCompat.Action> getSupportActions(Context context, List<BatchNotificationAction> batchActions,
                                                                    BatchPushPayload payload, int notificationId) {
        List<NotificationCompat.Action> actions = new ArrayList<>();
        for (BatchNotificationAction action : batchActions) {
            Intent intent = Batch.openIntent(context)
                    .putExtra(Batch.ACTION_EXTRA, action.actionIdentifier)
                    .putExtra(Batch.ACTION_ARGS_EXTRA, action.actionArguments == null ? "{}" : action.actionArguments.toString())
                    .putExtra(Batch.NOTIFICATION_ID_EXTRA, notificationId);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId + actions.size() + 1, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            actions.add(new NotificationCompat.Action(0, action.label, pendingIntent));
        }
        return actions;
    }
}
