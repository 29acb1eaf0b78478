package com.e_i.presse.helpers.notification

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.net.Uri
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.batch.android.Batch
import com.batch.android.BatchEventDispatcher
import com.batch.android.BatchNotificationAction
import com.batch.android.BatchNotificationInterceptor
import com.batch.android.BatchPushPayload
import com.batch.android.json.JSONObject
import com.e_i.presse.R
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.ei.utils.Log

/**
 * [BatchPushHandler] implements [BatchNotificationInterceptor] and [BatchEventDispatcher]
 *
 * BatchNotificationInterceptor gives us the ability to :
 * - customise notifications before they are displayed to the user
 * - cancel the display of a notification
 *
 * We use the interceptor to :
 * - create a notification channel with a custom sound, with both are available on Android API 26+
 * - add custom action buttons to the notifications
 *
 * BatchEventDispatcher is a callback to Batch notification lifecycle events.
 *
 * We're using this to tag analytics events when a notification is opened.
 *
 */
class BatchPushHandler: BatchNotificationInterceptor(), BatchEventDispatcher {

    companion object {
        /**
         * Default notification channel id
         * (Android API 26+)
         */
        const val DEFAULT_CHANNEL_ID = "default_channel_id"
    }

    /**
     * Retrieves the URI for the default notification sound from the raw resources of the given [Context] (if it exists).
     *
     * The method suppresses the "DiscouragedApi" lint warning due to its use of `Context.getResources().getIdentifier`.
     *
     * @param context The [Context] used to access the package name and resources.
     * @return The [Uri] to the notification sound in raw resources if found, or `null` if not found.
     */
    @SuppressLint("DiscouragedApi")
    private fun getSound(context: Context): Uri? {
        val packageName = context.packageName
        // getIdentifier looks the sound up by name at runtime, so the build does not need a raw
        // resource called notification_sound. It returns 0 when there is none.
        val soundResId = context.resources.getIdentifier("notification_sound", "raw", packageName)
        if (soundResId != 0) {
            return Uri.parse("android.resource://$packageName/$soundResId")
        }
        return null
    }

    /**
     * Sets up notification channels for the app.
     *
     * This method configures the default notification channel with a name, description, and custom sound.
     * The channel is used for displaying notifications with the specified sound and settings.
     *
     * @param context The [Context] used to access system services and resources.
     */
    private fun setupNotificationChannels(context: Context) {
        // The as? cast gives null instead of throwing, and a null manager skips channel setup
        // entirely.
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        if (notificationManager != null) {
            // register default channel id for Android O+
            val channel1 = notificationManager.getNotificationChannel(DEFAULT_CHANNEL_ID)
            // The channel is built only when the id is not yet registered. Later pushes reuse the
            // stored channel.
            if (channel1 == null) {
                val channel = NotificationChannel(
                        DEFAULT_CHANNEL_ID,
                        context.getString(R.string.push_label_title),
                        NotificationManager.IMPORTANCE_DEFAULT
                )
                channel.description = context.getString(R.string.setting_notification_title)

                // use the custom local sound if available
                channel.setSound(
                        getSound(context),
                        AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .build()
                )

                notificationManager.createNotificationChannel(channel)
            } else {
                // set the notification sound on an existing channel that has none
                if (channel1.sound == null) {
                    // This is reached only when the stored channel reports no sound. The sound URI
                    // may still be null if the raw resource is absent.
                    channel1.setSound(
                            getSound(context),
                            AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                    .build()
                    )

                    notificationManager.createNotificationChannel(channel1)
                }
            }
        }
    }

    /**
     * Dispatches a Batch event and handles notification open events to send analytical data.
     *
     * This method is called when an event of type `NOTIFICATION_OPEN` is dispatched. It extracts
     * relevant information from the push notification payload to send analytics data about the click
     * event.
     *
     * @param type The type of event being dispatched. Currently handled types:
     *              - NOTIFICATION_OPEN: Indicates that a notification has been opened by the user.
     * @param payload The payload object containing details about the event. This includes:
     *               - pushPayload: The payload of the push notification if available.
     *               - other relevant event details.
     */
    override fun dispatchEvent(
        type: Batch.EventDispatcher.Type,
        payload: Batch.EventDispatcher.Payload
    ) {
        when (type) {
            // NOTIFICATION_OPEN is the only event type handled here. Every other type falls
            // through the when and does nothing.
            Batch.EventDispatcher.Type.NOTIFICATION_OPEN -> {
                // A missing push payload, bundle or "com.batch" extra gives null here, so nothing
                // is tagged.
                val batchData = payload.pushPayload?.pushBundle?.getString("com.batch")
                if(batchData != null && batchData.isNotEmpty()) {
                    val batchJson = JSONObject(batchData)
                    val from = batchJson.getString("i")

                    // The click is tagged only when both the "i" value and the "msg" extra are
                    // non-empty.
                    if(from != null && from.isNotEmpty()) {
                        val msg = payload.pushPayload?.pushBundle?.getString("msg")

                        if(msg != null && msg.isNotEmpty()) {
                            // The message is passed first and the "i" value second.
                            AnalyticsHelper.tagClickOnNotification(msg, from)
                        }
                    }
                }
            }
        }
    }

    /**
     * Generates a customized [NotificationCompat.Builder] for push notifications.
     *
     * This method called if the notification is configured to be pushed
     * to the user's device.
     *
     * @param context The [Context] used to access resources and system services.
     * @param defaultBuilder The default [NotificationCompat.Builder] used for constructing notifications.
     * @param pushIntentExtras A [Bundle] containing data from the push intent. Expected keys include "content" with a JSON string.
     * @param notificationId An integer identifier for the notification.
     * @return A [NotificationCompat.Builder] configured with the default settings and potentially additional actions based on the push data.
     */
    override fun getPushNotificationCompatBuilder(
        context: Context,
        defaultBuilder: NotificationCompat.Builder,
        pushIntentExtras: Bundle,
        notificationId: Int
    ): NotificationCompat.Builder {
        // setup default notification channels for Android
        this.setupNotificationChannels(context = context)

        // Only the "content" key does anything. Bundle keys are unique, so the read later action
        // is added at most once per push.
        for (key in pushIntentExtras.keySet()) {
            when(key) {
                "content" -> {
                    val json = pushIntentExtras.getString(key)
                    if (json != null) {
                        val readLainterMetadata = JSONObject(json)
                        // add custom notification action for read later in notification
                        try {
                            // If any of the "key", "title" or "url" lookups throws, the catch
                            // below logs it. The notification then keeps only the default
                            // builder's actions.
                            var extras = JSONObject()
                            extras.put("notification_id", notificationId)
                            extras.put("notification_content_id", readLainterMetadata.getString("key"))
                            extras.put("notification_title", readLainterMetadata.getString("title"))
                            extras.put("notification_url", readLainterMetadata.getString("url"))

                            val readLaterAction = BatchNotificationAction()
                            readLaterAction.actionIdentifier = "READ_LATER"
                            readLaterAction.label = context.getString(R.string.common_action_read_later)
                            readLaterAction.actionArguments = extras
                            readLaterAction.hasUserInterface = true

                            val actions: ArrayList<BatchNotificationAction> = ArrayList(1)
                            actions.add(readLaterAction)

                            // This turns the Batch action list into NotificationCompat actions
                            // tied to this push's payload and notificationId.
                            val supportActions = BatchNotificationAction.getSupportActions(context, actions, BatchPushPayload.payloadFromReceiverExtras(pushIntentExtras), notificationId)
                            for (action in supportActions) {
                                defaultBuilder.addAction(action)
                            }
                        } catch (e: Exception) {
                            Log.w(e)
                        }
                    }
                }
            }
        }

        // The default builder is returned even when no action was added, so Batch's own settings
        // stay in place.
        return defaultBuilder
    }
}
