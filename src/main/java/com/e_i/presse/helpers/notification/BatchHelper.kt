/*
 * Wraps the Batch SDK for the app: it sets up push and in-app messaging, keeps the user's Batch
 * profile attributes in step with subscription, channel, newsletter and push-permission state, and
 * tracks subscription events. Callers run initialize once, give an activity through setActivity,
 * and then call optIn. Until optIn sets isReady, the register functions park their values in
 * pending fields, and initRegisters replays them and saves once. Profile writes go through the
 * shared batchEditor, and most helpers take a save flag so that several edits can be committed by
 * one saveAttributes call. Events are sent only while ready and are not queued.
 */
package com.e_i.presse.helpers.notification

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.batch.android.Batch
import com.batch.android.BatchActivityLifecycleHelper
import com.batch.android.BatchEventAttributes
import com.batch.android.BatchMessage
import com.batch.android.BatchPermissionListener
import com.batch.android.BatchProfileAttributeEditor
import com.batch.android.UserAction
import com.e_i.presse.ApplicationData
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.businessmodel.ElectionSubscription
import com.e_i.presse.businessmodel.NotificationModel
import com.e_i.presse.businessmodel.user.User
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.repository.BatchChannelsRepository
import com.e_i.presse.repository.NotificationModelRepository
import com.e_i.presse.utils.ElectionUtils
import org.json.JSONException
import java.lang.ref.WeakReference
import java.net.URI
import java.util.Date

object BatchHelper {
    /**
     * NOTIFICATION_CONTENT_ID_KEY, NOTIFICATION_TITLE_KEY and NOTIFICATION_URL_KEY are read from
     * the arguments of the READ_LATER action registered in initialize.
     */
    const val NOTIFICATION_ID_KEY : String = "notification_id"
    const val NOTIFICATION_CONTENT_ID_KEY : String = "notification_content_id"
    const val NOTIFICATION_TITLE_KEY : String = "notification_title"
    const val NOTIFICATION_URL_KEY : String = "notification_url"

    /**
     * Profile attribute keys written or removed through batchEditor.
     */
    private const val A_REDAC_CHANNELS : String = "channels_redac"
    private const val A_ELECTION_CHANNELS : String = "channels_alerte_resultat"
    private const val A_SUBSCRIPTION_START_DATE : String = "subscription_start_date"
    private const val A_SUBSCRIPTION_END_DATE : String = "subscription_end_date"
    private const val A_AUTHENTICATED : String = "authenticated"
    private const val A_SUBSCRIPTION_FAMILY : String = "subscription_family"
    private const val A_PUSH_AUTHORIZED : String = "push_authorization"
    private const val A_SUBSCRIPTION_ACTIVE : String = "subscription_active"
    private const val A_BATCH_CHANNELS : String = "channels"
    private const val A_PAYMENT_CARD_EXPIRATION_DATE : String = "payment_card_expiration_date"
    private const val A_SUBSCRIBED_NEWSLETTERS : String = "newsletters"

    /**
     * Event names passed to Batch.Profile.trackEvent through setEvent.
     */
    private const val E_SUBSCRIPTION_VALIDATED : String = "validated_subscription"
    private const val E_SUBSCRIPTION_STARTED : String = "started_subscription"
    private const val E_ABANDONED_CART : String = "abandoned_cart"

    /**
     * Channel identifiers stored under A_BATCH_CHANNELS. They are also the keys of the map built
     * by getBatchChannelsInformation.
     */
    private const val V_CHANNEL_MARKETING : String = "marketing"
    private const val V_CHANNEL_APPLICATION : String = "application"
    private const val V_CHANNEL_SUBSCRIPTION : String = "subscription"
    private const val V_SUBSCRIPTION_VALIDATED : String = "PREAPPS"
    /**
     * Fallback written to the repository by getBatchChannels when no channel list has been stored
     * yet.
     */
    private val V_DEFAULT_CHANNELS = listOf(V_CHANNEL_APPLICATION, V_CHANNEL_SUBSCRIPTION)

    /**
     * Last subscription status sent to Batch. It starts as null, so the first
     * registerSubscriptionStatus call while ready always writes the attribute.
     */
    private var previousSubscriptionStatus : Boolean? = null

    /**
     * Values received before optIn. Each is sent and reset to null by initRegisters; a later call
     * before optIn overwrites the earlier value.
     */
    private var pendingRedacChannelKeys : List<String>? = null
    private var pendingElectionChannelKeys : List<String>? = null
    private var pendingSubscribedNewsletterKeys : List<String>? = null
    private var pendingUserSegmentationInformation : User.SegmentationInformation? = null
    private var pendingSubscriptionStatus : Boolean? = null
    private var pendingPushAuthorizationValue : Boolean? = null

    /**
     * Held weakly so the object does not keep an activity alive. optIn, optOut,
     * getBatchChannelsInformation and resumeInAppMessage do nothing useful once it is cleared or
     * was never set.
     */
    private var activityWeakReference : WeakReference<Activity>? = null
    /**
     * Assigned only in optIn. Every use is behind an isReady check, so it is never read before
     * assignment.
     */
    private lateinit var batchEditor : BatchProfileAttributeEditor
    /**
     * Set true by optIn and false by optOut. It gates every profile write and every event.
     */
    private var isReady : Boolean = false
    private lateinit var redacChannelsRepository: NotificationModelRepository
    private lateinit var batchChannelsRepository: BatchChannelsRepository

    /**
     * Kotlin picks this overload over the Any? one for List<String> arguments, so channel and
     * newsletter lists land here.
     */
    private fun setAttribute(key: String, values: List<String>, save: Boolean = true) {
        if (isReady) {
            batchEditor.setAttribute(key, values)

            if (save) {
                saveAttributes()
            }
        }
    }

    /**
     * Convenience form that wraps a single attribute in a one-entry map.
     */
    private fun setEvent(name: String, attributeKey : String, attributeValue : Any?) = setEvent(name, mapOf(attributeKey to attributeValue))

    @JvmOverloads
    fun registerPushNotificationAuthorization(authorized: Boolean, save: Boolean = true) {
        // When ready, the stored value is the requested authorization ANDed with the system
        // setting. For example, authorized = true with notifications disabled in system settings
        // stores false.
        if (isReady) {
            setAttribute(
                A_PUSH_AUTHORIZED,
                NotificationManagerCompat.from(BaseApplication.getApplication().applicationContext)
                .areNotificationsEnabled() && authorized,
                save)
        }
        else {
            // Only the caller's flag is queued. The system setting is checked again when
            // initRegisters replays it.
            pendingPushAuthorizationValue = authorized
        }
    }

    @JvmOverloads
    fun registerSubscriptionStatus(hasSubscription: Boolean, save: Boolean = true) {
        if (isReady) {
            // Skips the write when the status has not changed since the last write, which avoids
            // an editor save for repeated identical calls.
            if (previousSubscriptionStatus != hasSubscription) {
                setAttribute(A_SUBSCRIPTION_ACTIVE, hasSubscription, save)
                previousSubscriptionStatus = hasSubscription
            }
        }
        else {
            pendingSubscriptionStatus = hasSubscription
        }
    }

    @JvmOverloads
    fun registerUserSegmentationInformation(segmentationInformation: User.SegmentationInformation, save: Boolean = true) {
        if (isReady) {
            // Each field is either set or removed, so a value cleared on the user's side also
            // disappears from the profile. All writes use save = false and are committed together
            // below.
            if (segmentationInformation.subscriptionStartDate != null) {
                setAttribute(
                    A_SUBSCRIPTION_START_DATE,
                    segmentationInformation.subscriptionStartDate,
                    false)
            }
            else {
                removeAttribute(A_SUBSCRIPTION_START_DATE, false)
            }

            if (segmentationInformation.subscriptionEndDate != null) {
                setAttribute(
                    A_SUBSCRIPTION_END_DATE,
                    segmentationInformation.subscriptionEndDate,
                    false)
            }
            else {
                removeAttribute(A_SUBSCRIPTION_END_DATE, false)
            }

            // An empty family string is treated like null and removes the attribute.
            if (!segmentationInformation.subscriptionFamily.isNullOrEmpty()) {
                setAttribute(
                    A_SUBSCRIPTION_FAMILY,
                    segmentationInformation.subscriptionFamily,
                    false)
            }
            else {
                removeAttribute(A_SUBSCRIPTION_FAMILY, false)
            }

            if (segmentationInformation.creditCardExpirationDate != null) {
                setAttribute(
                    A_PAYMENT_CARD_EXPIRATION_DATE,
                    segmentationInformation.creditCardExpirationDate,
                    false)
            }
            else {
                removeAttribute(A_PAYMENT_CARD_EXPIRATION_DATE, false)
            }

            // Any segmentation information marks the profile authenticated. This overrides the
            // false written first by initRegisters.
            setAttribute(A_AUTHENTICATED, true, false)

            if (save) {
                saveAttributes()
            }
        }
        else {
            pendingUserSegmentationInformation = segmentationInformation
        }
    }

    /**
     * Dispatches on the runtime type to the matching editor overload. A null value or a type not
     * listed writes nothing, but the save below still runs when requested.
     */
    private fun setAttribute(key: String, value: Any?, save: Boolean = true) {
        if (isReady) {
            when (value) {
                is Long -> {
                    batchEditor.setAttribute(key, value)
                }
                is Double -> {
                    batchEditor.setAttribute(key, value)
                }
                is Boolean -> {
                    batchEditor.setAttribute(key, value)
                }
                is Date -> {
                    batchEditor.setAttribute(key, value)
                }
                is String -> {
                    batchEditor.setAttribute(key, value)
                }
                is URI -> {
                    batchEditor.setAttribute(key, value)
                }
            }

            if (save) {
                saveAttributes()
            }
        }
    }

    private fun setEvent(name: String, attributeList: Map<String, Any?>? = null) {
        // Values of unsupported types are skipped
        if (isReady) {
            if (attributeList != null) {
                val batchEventAttributes = BatchEventAttributes()

                for (attribute in attributeList) {
                    when (attribute.value) {
                        is String -> {
                            batchEventAttributes.put(attribute.key, (attribute.value as String))
                        }
                        is URI -> {
                            batchEventAttributes.put(attribute.key, (attribute.value as URI))
                        }
                        is Float -> {
                            batchEventAttributes.put(attribute.key, (attribute.value as Float))
                        }
                        is Double -> {
                            batchEventAttributes.put(attribute.key, (attribute.value as Double))
                        }
                        is Int -> {
                            batchEventAttributes.put(attribute.key, (attribute.value as Int))
                        }
                        is Long -> {
                            batchEventAttributes.put(attribute.key, (attribute.value as Long))
                        }
                        is Boolean -> {
                            batchEventAttributes.put(attribute.key, (attribute.value as Boolean))
                        }
                        is Date -> {
                            batchEventAttributes.put(attribute.key, (attribute.value as Date))
                        }
                        is BatchEventAttributes -> {
                            batchEventAttributes.put(attribute.key, (attribute.value as BatchEventAttributes))
                        }
                    }
                }

                // A null map sends the bare event name, which is how registerSubscriptionStarted
                // and registerSubscriptionNotCompleted are tracked.
                Batch.Profile.trackEvent(name, batchEventAttributes)
            }
            else {
                Batch.Profile.trackEvent(name)
            }
        }
    }

    private fun getBatchChannels() : List<String> {
        // initialize must run first, because batchChannelsRepository is lateinit.
        var channels : List<String>? = batchChannelsRepository.channels

        if (channels == null) {
            // Persisting the defaults makes later reads, such as subscribeToMarketingChannel,
            // start from the same list.
            channels = V_DEFAULT_CHANNELS.toList()
            batchChannelsRepository.channels = channels
        }

        return channels
    }

    private fun initRegisters() {
        // Batch channels come from the repository, not from a pending field, because
        // registerBatchChannels stores them there even before optIn.
        registerChannels(A_BATCH_CHANNELS, getBatchChannels(), false)
        // Written before the pending segmentation so that replaying it can set authenticated back
        // to true.
        setAttribute(A_AUTHENTICATED, false, false)

        // Every replay passes save = false; the single saveAttributes at the end commits them all.
        // Each pending field is cleared so a later optIn does not send it again.
        if (pendingRedacChannelKeys != null) {
            registerChannels(A_REDAC_CHANNELS, pendingRedacChannelKeys!!, false)
            pendingRedacChannelKeys = null
        }

        if (pendingElectionChannelKeys != null) {
            registerChannels(A_ELECTION_CHANNELS, pendingElectionChannelKeys!!, false)
            pendingElectionChannelKeys = null
        }

        if (pendingUserSegmentationInformation != null) {
            registerUserSegmentationInformation(pendingUserSegmentationInformation!!, false)
            pendingUserSegmentationInformation = null
        }

        if (pendingSubscriptionStatus != null) {
            // Replays through the deduplication in registerSubscriptionStatus, so nothing is
            // written if previousSubscriptionStatus already matches.
            registerSubscriptionStatus(pendingSubscriptionStatus!!, false)
            pendingSubscriptionStatus = null
        }

        if (pendingPushAuthorizationValue != null) {
            registerPushNotificationAuthorization(pendingPushAuthorizationValue!!, false)
            pendingPushAuthorizationValue = null
        }

        if (pendingSubscribedNewsletterKeys != null) {
            registerSubscribedNewsletters(pendingSubscribedNewsletterKeys!!, false)
            pendingSubscribedNewsletterKeys = null
        }

        saveAttributes()
    }

    private fun log(log: String) = Log.w(BatchHelper::class.java.simpleName, log)

    /**
     * Unlike the public register functions, this does not queue when not ready; callers handle the
     * pending case themselves.
     */
    private fun registerChannels(channelKey : String, channels : List<String>, save: Boolean = true) {
        if (isReady) {
            setAttribute(channelKey, channels, save)
        }
    }

    private fun removeAttribute(key: String, save: Boolean = true) {
        if (isReady) {
            batchEditor.removeAttribute(key)

            if (save) {
                saveAttributes()
            }
        }
    }

    private fun saveAttributes() {
        if (isReady) {
            batchEditor.save()
        }
    }

    /**
     * Every step is guarded by isReady, so nothing happens before optIn. The removals are grouped
     * under one save.
     */
    fun clearUserSegmentationInformation() {
        removeAttribute(A_SUBSCRIPTION_START_DATE, false)
        removeAttribute(A_SUBSCRIPTION_END_DATE, false)
        removeAttribute(A_SUBSCRIPTION_FAMILY, false)
        removeAttribute(A_PAYMENT_CARD_EXPIRATION_DATE, false)

        setAttribute(A_AUTHENTICATED, false, false)

        saveAttributes()
    }

    /**
     * Maps each channel identifier to its localized description. The map is empty when no activity
     * is available.
     */
    fun getBatchChannelsInformation() : Map<String, String> {
        val channelsInformation : MutableMap<String, String> = mutableMapOf()
        val context : Context? = activityWeakReference?.get()

        if (context != null) {
            channelsInformation[V_CHANNEL_MARKETING] = context.getString(
                R.string.settings_notifications_channel_marketing_description)
            channelsInformation[V_CHANNEL_APPLICATION] = context.getString(
                R.string.settings_notifications_channel_application_description)
            channelsInformation[V_CHANNEL_SUBSCRIPTION] = context.getString(
                R.string.settings_notifications_channel_subscription_description)
        }

        return channelsInformation
    }

    fun initialize(context: Context, redacChannelsRepository: NotificationModelRepository, batchChannelsRepository: BatchChannelsRepository, onInit : (batchActivityLifecycleHelper : BatchActivityLifecycleHelper) -> Unit) {
        // The repositories are stored first, so a failure in the later Batch setup still leaves
        // them assigned.
        try {
            this.redacChannelsRepository = redacChannelsRepository
            this.batchChannelsRepository = batchChannelsRepository
            Batch.start(ApplicationData.getBatchApiKey())

            Batch.Push.setSmallIconResourceId(R.drawable.ic_notification_small)
            Batch.Push.setNotificationsColor(ContextCompat.getColor(context, R.color.main))
            Batch.Push.getChannelsManager().setChannelIdOverride("default_channel_id")

            // The same handler instance both intercepts notifications and receives dispatched
            // Batch events.
            val batchPushReceiver = BatchPushHandler()

            Batch.Push.setNotificationInterceptor(batchPushReceiver)
            Batch.EventDispatcher.addDispatcher(batchPushReceiver)

            Batch.Actions.register(UserAction("READ_LATER") { _, _, args, _ ->
                try {
                    // The content is added to read-later whenever a content id is present. The
                    // analytics tag additionally needs a non-empty title and URL. A JSONException
                    // raised while reading the arguments ends the action silently.
                    val readLaterContentId = args.getString(NOTIFICATION_CONTENT_ID_KEY)

                    if (readLaterContentId != null) {
                        val contentTitle = args.getString(NOTIFICATION_TITLE_KEY)
                        val contentUrl = args.getString(NOTIFICATION_URL_KEY)

                        if (!contentTitle.isNullOrEmpty() && !contentUrl.isNullOrEmpty()) {
                            AnalyticsHelper.tagClickOnReadLaterInNotification(args.getString(
                                NOTIFICATION_TITLE_KEY
                            ), args.getString(
                                NOTIFICATION_URL_KEY
                            ))
                        }

                        BaseApplication.getApplication().readLaterHelper.addReadLaterContent(readLaterContentId)
                    }
                }
                catch (_ : JSONException) {}
            })

            // In-app messages start held back until resumeInAppMessage turns do-not-disturb off.
            pauseInAppMessage()

            val batchActivityLifecycleHelper = BatchActivityLifecycleHelper()

            // The callback runs only when every earlier step completed. Any exception in setup is
            // swallowed and skips it.
            onInit(batchActivityLifecycleHelper)
        }
        catch (_: Exception) {}
    }

    fun onNewIntent(activity: Activity, intent: Intent) = Batch.onNewIntent(activity, intent)

    fun optIn() {
        // Requires setActivity beforehand. Without an activity, opt-in does not happen and isReady
        // stays false.
        val context : Activity? = activityWeakReference?.get()

        if (context != null) {
            Batch.optIn(context)
            Batch.onStart(context)

            // The editor must exist before isReady flips, because initRegisters writes through it
            // right away.
            batchEditor = Batch.Profile.editor()
            isReady = true

            initRegisters()
        }
    }

    fun optOut() {
        val context : Activity? = activityWeakReference?.get()

        if (context != null) {
            // Sent and saved while still ready, since after isReady is false the attribute write
            // would be skipped.
            registerPushNotificationAuthorization(false)
            Batch.optOut(context)
            isReady = false
        }
    }

    fun pauseInAppMessage() {
        Batch.Messaging.setDoNotDisturbEnabled(true)
    }

    fun registerBatchChannels(channels : List<String>, save: Boolean = true) {
        // The repository is updated even before optIn, and initRegisters later reads the list from
        // it.
        batchChannelsRepository.channels = channels

        if (isReady) {
            registerChannels(A_BATCH_CHANNELS, channels, save)
        }
    }

    fun registerElectionChannels(electionChannels: List<ElectionSubscription>?, save: Boolean = true) {
        // When not ready, a null merge result is stored as-is and leaves nothing to replay.
        val electionTargets : List<String>? = ElectionUtils.mergeElectionTargets(electionChannels)

        if (isReady) {
            registerChannels(A_ELECTION_CHANNELS, electionTargets!!, save)
        }
        else {
            pendingElectionChannelKeys = electionTargets
        }
    }

    fun registerRedacChannels(redacChannels: List<NotificationModel>?, save: Boolean = true) {
        // The repository receives the list even when it is null. Only a non-null list is sent or
        // queued, as its keys.
        redacChannelsRepository.subscribedNotificationModels = redacChannels

        if (redacChannels != null) {
            val redacChannelsKeys = redacChannels.map { notificationModel : NotificationModel -> notificationModel.key }

            if (isReady) {
                registerChannels(A_REDAC_CHANNELS, redacChannelsKeys, save)
            }
            else {
                pendingRedacChannelKeys = redacChannelsKeys
            }
        }
    }

    /**
     * The list is sent through the List<String> overload of setAttribute.
     */
    fun registerSubscribedNewsletters(newsletterKeys: List<String>, save: Boolean = true) {
        if (isReady) {
            setAttribute(A_SUBSCRIBED_NEWSLETTERS, newsletterKeys, save)
        }
        else {
            pendingSubscribedNewsletterKeys = newsletterKeys
        }
    }

    fun registerSubscriptionNotCompleted() {
        setEvent(E_ABANDONED_CART)
    }

    fun registerSubscriptionStarted() {
        setEvent(E_SUBSCRIPTION_STARTED)
    }

    fun registerSubscriptionValidated() {
        // Sends the event with one attribute under the subscription family key, set to
        // V_SUBSCRIPTION_VALIDATED.
        setEvent(E_SUBSCRIPTION_VALIDATED, A_SUBSCRIPTION_FAMILY, V_SUBSCRIPTION_VALIDATED)
    }

    fun requestSystemPermission(context: Context, listener: BatchPermissionListener) {
        Batch.Push.requestNotificationPermission(context, listener)
    }

    fun resumeInAppMessage() {
        // Turning do-not-disturb off first lets Batch show new messages. Any message held back
        // meanwhile is popped and shown on the current activity, if one is still referenced.
        Batch.Messaging.setDoNotDisturbEnabled(false)

        val context : Activity? = activityWeakReference?.get()

        if (context != null) {
            val pendingBatchMessage : BatchMessage? = Batch.Messaging.popPendingMessage()

            if (pendingBatchMessage != null) {
                Batch.Messaging.show(context, pendingBatchMessage)
            }
        }
    }

    /**
     * Replaced on each call; only the most recent activity is kept.
     */
    fun setActivity(activity: Activity) {
        activityWeakReference = WeakReference(activity)
    }

    fun subscribeToMarketingChannel() {
        // For example, with the default channels stored, [application, subscription] becomes
        // [application, subscription, marketing]. When marketing is already present, nothing is
        // written.
        val currentBatchChannels : MutableList<String> = getBatchChannels().toMutableList()

        if (!currentBatchChannels.contains(V_CHANNEL_MARKETING)) {
            currentBatchChannels.add(V_CHANNEL_MARKETING)

            registerBatchChannels(currentBatchChannels, false)
        }
    }
}
