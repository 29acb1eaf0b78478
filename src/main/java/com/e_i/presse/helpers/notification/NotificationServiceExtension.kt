package com.e_i.presse.helpers.notification

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.e_i.presse.R
import com.e_i.presse.helpers.readlater.ReadLaterBroadcastReceiver
import com.e_i.presse.utils.IntentUtils
import com.e_i.presse.view.home.MainActivity
import com.ei.utils.Log
import com.onesignal.OSNotification
import com.onesignal.OSNotificationReceivedEvent
import com.onesignal.OneSignal
import java.net.URL
import java.util.Random
import org.json.JSONException
import org.json.JSONObject

/**
 * NotificationServiceExtension builds and displays received OneSignal push notifications,
 * adding a read later action when the payload carries a content key.
 *
 */
class NotificationServiceExtension: OneSignal.OSRemoteNotificationReceivedHandler {

    /**
     * This must stay equal to BatchPushHandler.DEFAULT_CHANNEL_ID so both push handlers post to
     * one channel with one sound.
     */
    companion object {
        /**
         * Default notification channel id
         * (Android API 26+)
         */
        private const val DEFAULT_CHANNEL_ID = "default_channel_id"
    }

    /**
     * Downloads a bitmap from the specified URL.
     *
     * This method attempts to download and decode a bitmap from the given URL string.
     * If the URL is valid and the image can be successfully downloaded and decoded,
     * the resulting bitmap is returned. If the URL is invalid, or if an error occurs
     * during the download or decoding process, `null` is returned instead.
     *
     * @param url The URL of the image to download as a [String]. If the length of the URL is 0 or less, null is returned.
     * @return The decoded [Bitmap] if the download and decoding are successful; `null` otherwise.
     * @throws Exception Any exceptions that occur during the download or decoding process are caught internally.
     *                    In case of an error, `null` is returned and a warning is logged.
     */
    private fun getBitmap(url: String): Bitmap? {
        var result: Bitmap? = null

        // An empty URL returns null without opening any connection.
        if(url.isNotEmpty()) {
            // This is blocking network I/O and is only called from the worker thread in
            // remoteNotificationReceived. Catching Throwable covers a malformed URL, I/O errors
            // and running out of memory while decoding.
            try {
                // create a URL object describing the location of the image we want to download
                val url = URL(url)

                // open a connection to the file reachable at `url`
                val connection = url.openConnection()

                // get the stream leading to the file
                val input = connection.getInputStream()

                // decode the data from a stream into a bitmap for display
                result = input.use { BitmapFactory.decodeStream(it) }
            } catch (e: Throwable) {
                Log.w("Could not download image!")
            }
        }

        // decodeStream returns null for data it cannot decode, so null means either a failed
        // download or an unreadable image.
        return result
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
        val soundResId = context.resources.getIdentifier("notification_sound", "raw", packageName)
        if (soundResId != 0) {
            return Uri.parse("android.resource://$packageName/$soundResId")
        }
        return null
    }

    /**
     * Converts priority values from the OneSignal format to Android's NotificationCompat priority format.
     *
     * The method maps the input priority values as follows:
     * - `priority > 9` is converted to `NotificationCompat.PRIORITY_MAX` (value 2)
     * - `priority > 7` is converted to `NotificationCompat.PRIORITY_HIGH` (value 1)
     * - `priority > 5` is converted to `NotificationCompat.PRIORITY_DEFAULT` (value 0)
     * - `priority > 3` is converted to `NotificationCompat.PRIORITY_LOW` (value -1)
     * - Otherwise, the priority is set to `NotificationCompat.PRIORITY_MIN` (value -2)
     *
     * @param priority The priority value to convert, given as an integer.
     * @return The converted priority value as a [Int].
     */
    private fun osPriorityToAndroidPriority(priority: Int): Int {
        // Bounds are exclusive. For example, 10 gives MAX, 9 and 8 give HIGH, 6 (the default used
        // below) gives DEFAULT, 4 gives LOW, and 3 or anything lower gives MIN.
        return when {
            priority > 9 -> {
                NotificationCompat.PRIORITY_MAX
            }
            priority > 7 -> {
                NotificationCompat.PRIORITY_HIGH
            }
            priority > 5 -> {
                NotificationCompat.PRIORITY_DEFAULT
            }
            priority > 3 -> {
                NotificationCompat.PRIORITY_LOW
            }
            else -> {
                NotificationCompat.PRIORITY_MIN
            }
        }
    }

    /**
     * Resizes a given [Bitmap] to fit within specified dimensions for the large icon area of a notification.
     *
     * This function scales the bitmap to fit within the defined height and width dimensions for the large icon area,
     * keeping its aspect ratio.
     *
     * @param bitmap The [Bitmap] to resize. This can be `null` and the function will handle it gracefully.
     * @param context The [Context] used to access resources and retrieve icon dimensions.
     * @return The resized [Bitmap], or the input bitmap if it is `null`, already fits, or an error occurs during processing.
     */
    private fun resizeBitmapForLargeIconArea(bitmap: Bitmap?, context: Context):Bitmap? {
        if(bitmap != null) {
            try {
                val resources = context.resources
                // getDimension returns pixels, and toInt truncates any fraction.
                var maxH = resources.getDimension(R.dimen.notification_large_icon_height).toInt()
                var maxW = resources.getDimension(R.dimen.notification_large_icon_width).toInt()
                val height = bitmap.height
                val width = bitmap.width

                // Only bitmaps larger than the box are scaled. Smaller ones are returned
                // unchanged.
                if (width > maxW || height > maxH) {
                    // For example, with a 128x128 box, a 400x200 (width x height) image has ratio
                    // 0.5, so maxH becomes 64 and the result is 128x64. A square image takes
                    // neither branch and is scaled straight to maxW x maxH.
                    if (height > width) {
                        val ratioBitmap = width.toFloat() / height.toFloat()
                        maxW = (maxH.toFloat() * ratioBitmap).toInt()
                    } else if (width > height) {
                        val ratioBitmap = height.toFloat() / width.toFloat()
                        maxH = (maxW.toFloat() * ratioBitmap).toInt()
                    }

                    // A very thin image can round one side down to 0, which makes
                    // createScaledBitmap throw. The catch then returns the original bitmap.
                    return Bitmap.createScaledBitmap(bitmap, maxW, maxH, true)
                }
            } catch (ignored: Throwable) {}
        }

        return bitmap
    }

    /**
     * Handles the reception of a remote notification.
     *
     * This method is called when a remote notification is received. It performs several key tasks:
     * - Configures and creates notification channels, including setting custom sounds and descriptions (API 26+).
     * - Parses notification data such as message content, notification ID, and additional data from the payload.
     * - Creates and displays the notification with custom actions and rich media attachments.
     * - Processes images and deep links if available in the notification payload.
     * - Ensures that all notifications use the appropriate sound and channel settings. (API 26+)
     *
     * @param context The [Context] used to access system services and resources for handling the notification.
     * @param notificationReceivedEvent An event containing the notification data and information.
     *                                     This includes details such as the notification ID, additional data, and payload.
     */
    @SuppressLint("MissingPermission")
    override fun remoteNotificationReceived(context: Context, notificationReceivedEvent: OSNotificationReceivedEvent) {
        val notification: OSNotification = notificationReceivedEvent.notification

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        if (notificationManager != null) {
            // register default channel id for Android O+
            val channel1 = notificationManager.getNotificationChannel(DEFAULT_CHANNEL_ID)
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

        val body = notification.body

        // This local random id is used both for notify and as the read later request code, so each
        // push gets its own notification and broadcast. It can be negative. It is separate from
        // OneSignal's notification.notificationId used below.
        val notificationId = Random().nextInt()
        var gcmObject: JSONObject? = null

        try {
            // If rawPayload does not parse, gcmObject stays null and this method displays nothing,
            // though the event is still completed.
            gcmObject = JSONObject(notification.rawPayload)
        } catch (e: JSONException) {
            Log.w(e)
        }

        if (gcmObject != null) {
            // customise read later button with deeplink handling
            var resultIntent = Intent(context, MainActivity::class.java)
            val intent = notification.additionalData
            var key = ""
            var cmsUrl=""

            if (intent != null) {
                val deeplink = intent.optString("deepLink", "")

                // check if deeplink exists
                if (deeplink.isNotEmpty()) {
                    // check if the deeplink intent is safe
                    val deeplinkIntent = Intent(Intent.ACTION_VIEW, Uri.parse(deeplink))
                    if (IntentUtils.isIntentSafe(deeplinkIntent)) {
                        // replace normal app open intent with deeplink
                        resultIntent = deeplinkIntent
                    }
                }

                // Missing values default to "". An empty key means no read later button is added.
                cmsUrl = intent.optString("cmsUrl", "")
                key = intent.optString("key", "")
            }

            resultIntent.putExtra("notification_id", notification.notificationId)
            resultIntent.putExtra("notification_title", body)

            // Using notificationId as the request code keeps each push's content PendingIntent
            // distinct, so its extras are not replaced by another push.
            // FLAG_IMMUTABLE is required when targeting API 31+.
            val pendingIntent = PendingIntent.getActivity(
                context, notificationId, resultIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

            val message = gcmObject.optString("alert", "")
            // These read-only copies are captured by the thread lambda, which sees the values as
            // of this point.
            val finalGcmData: JSONObject = gcmObject
            val finalContentKey = key
            val finalCmsUrl = cmsUrl
            // The thread keeps the blocking image download off the calling thread. complete(null)
            // runs right after it starts, so OneSignal shows nothing itself and this thread posts
            // the only notification.
            Thread {
                // On API 26+ the channel's sound and importance govern. setSound and setPriority
                // only take effect on older versions.
                var builder: NotificationCompat.Builder = NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                    .setColor(ContextCompat.getColor(context, R.color.main))
                    .setContentText(message)
                    .setContentTitle(context.resources.getString(R.string.app_name))
                    .setSound(getSound(context))
                    .setTicker(message)
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE or NotificationCompat.DEFAULT_LIGHTS)
                    .setPriority(osPriorityToAndroidPriority(finalGcmData.optInt("pri", 6)))

                if(finalContentKey.isNotEmpty()) {
                    // Create an intent that will be received by ReadLaterBroadcastReceiver class
                    // This is needed to set up button action
                    val readLaterIntent = Intent(context, ReadLaterBroadcastReceiver::class.java)
                    readLaterIntent.action = "com.e_i.presse.READLATER"
                    readLaterIntent.putExtra("NOTIFICATION_CONTENT_KEY", finalContentKey)
                    readLaterIntent.putExtra("notif_id", notificationId)
                    readLaterIntent.putExtra("NOTIFICATION_CONTENT_TITLE", body)
                    readLaterIntent.putExtra("cmsUrl", finalCmsUrl)

                    // Using notificationId as the request code keeps each push's read later
                    // PendingIntent distinct, so its extras are not replaced by another push.
                    val readLaterPendingIntent = PendingIntent.getBroadcast(context,
                        notificationId,
                        readLaterIntent,
                        PendingIntent.FLAG_IMMUTABLE
                    )

                    builder.addAction(
                        R.drawable.ic_read_later_filled_grey,
                        context.getString(R.string.common_action_read_later),
                        readLaterPendingIntent
                    )
                }

                // notification icon
                builder.setSmallIcon(R.drawable.ic_notification_small)

                // notification image
                val bicon = finalGcmData.optString("bicon", "")
                val bitmap = getBitmap(bicon)

                // if the bitmap could be downloaded for the notification use it
                if(bitmap != null) {
                    builder.setLargeIcon(resizeBitmapForLargeIconArea(bitmap, context))
                }

                // display the notification
                val notificationManager = NotificationManagerCompat.from(context)
                // Posting under the random id makes each push a separate notification instead of
                // replacing the previous one.
                notificationManager.notify(notificationId, builder.build())
            }.start()
        }

        // async notification handling
        notificationReceivedEvent.complete(null)
    }
}
