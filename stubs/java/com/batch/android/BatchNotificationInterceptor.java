// Stand-in for the Batch SDK's BatchNotificationInterceptor (com.batch.android): lets the app change a push notification before it is posted.
package com.batch.android;

import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

public abstract class BatchNotificationInterceptor {

    // Returning null cancels the notification.
    public NotificationCompat.Builder getPushNotificationCompatBuilder(Context context, NotificationCompat.Builder defaultBuilder,
                                                                       Bundle pushIntentExtras, int notificationId) {
        return defaultBuilder;
    }
}
