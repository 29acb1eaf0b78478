/*
 * Acts only on its own action with a non-empty content key. It then saves the key to the
 * read-later list, tags the click with the title and URL extras, and cancels the notification.
 */
package com.e_i.presse.helpers.readlater

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import com.e_i.presse.BaseApplication
import com.e_i.presse.helpers.analytics.AnalyticsHelper

/**
 * The "read later" button of a push notification: adds the notified content to the read-later list and removes
 * the notification.
 */
class ReadLaterBroadcastReceiver : BroadcastReceiver() {

    companion object {
        const val ACTION = "com.e_i.presse.READLATER"
        private const val CONTENT_KEY = "NOTIFICATION_CONTENT_KEY"
        private const val CONTENT_TITLE = "NOTIFICATION_CONTENT_TITLE"
        private const val CONTENT_URL = "cmsUrl"
        private const val NOTIFICATION_ID = "notif_id"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val key = intent.getStringExtra(CONTENT_KEY)
        // A broadcast missing either condition is ignored entirely.
        if (intent.action != ACTION || key.isNullOrEmpty()) return
        BaseApplication.getApplication().readLaterHelper.addReadLaterContent(key)
        AnalyticsHelper.tagClickOnReadLaterInNotification(intent.getStringExtra(CONTENT_TITLE), intent.getStringExtra(CONTENT_URL))
        // Checking for the extra first keeps the default id 0 from cancelling an unrelated
        // notification.
        if (intent.hasExtra(NOTIFICATION_ID)) NotificationManagerCompat.from(context).cancel(intent.getIntExtra(NOTIFICATION_ID, 0))
    }
}
