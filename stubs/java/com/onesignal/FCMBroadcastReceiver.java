// Stand-in for OneSignal SDK 4's push receiver (com.onesignal.FCMBroadcastReceiver): hands a received OneSignal push to the app's extension.
package com.onesignal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Receives the push's data as intent extras (com.google.android.c2dm.intent.RECEIVE). A push is
 * OneSignal's when its "custom" extra holds a notification id. The extension class is the one the
 * manifest names in the application meta-data "com.onesignal.NotificationServiceExtension".
 */
public class FCMBroadcastReceiver extends BroadcastReceiver {

    private static final String EXTENSION_META_DATA = "com.onesignal.NotificationServiceExtension";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        try {
            JSONObject payload = new JSONObject();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null) {
                    payload.put(key, value.toString());
                }
            }
            if (!new JSONObject(payload.optString("custom", "{}")).has("i")) {
                return;
            }
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String extension = metaData == null ? null : metaData.getString(EXTENSION_META_DATA);
            if (extension != null) {
                OneSignal.OSRemoteNotificationReceivedHandler handler = (OneSignal.OSRemoteNotificationReceivedHandler)
                        Class.forName(extension).getDeclaredConstructor().newInstance();
                handler.remoteNotificationReceived(context, new OSNotificationReceivedEvent(new OSNotification(payload)));
            }
        } catch (Exception e) {
            android.util.Log.w("OneSignal", "Could not handle the push", e);
        }
    }
}
