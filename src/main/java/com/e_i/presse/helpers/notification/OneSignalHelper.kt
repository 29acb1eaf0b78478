/*
 * Keeps the OneSignal SDK's tags, in-app message triggers and privacy consent in step with the
 * app's stored notification and election subscriptions. Tags are collected into a JSONObject
 * through setValue, where "1" marks a subscribed key and an empty string clears it, and are then
 * sent with OneSignal.sendTags. Most trigger methods act only when the session's authorisation
 * allows OneSignal tracking. initialize pauses in-app messages, so none are shown until
 * setPauseInAppMessages(false) is called. The only mutable state is inAppMessageId, which is
 * written by the lifecycle handler that setInAppMessageClickHandler installs.
 */
package com.e_i.presse.helpers.notification

import android.content.Context
import com.e_i.presse.ApplicationData
import com.e_i.presse.BaseApplication
import com.e_i.presse.SessionData
import com.e_i.presse.businessmodel.NotificationModel
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.webservice.notifications.NotificationTrackOpenedWebservice
import com.onesignal.OSInAppMessage
import com.onesignal.OSInAppMessageLifecycleHandler
import com.onesignal.OSSubscriptionObserver
import com.onesignal.OSSubscriptionStateChanges
import com.onesignal.OneSignal
import org.json.JSONException
import org.json.JSONObject

object OneSignalHelper {

    /**
     * Id of the most recently displayed in-app message; it stays empty until the lifecycle handler
     * records one.
     */
    var inAppMessageId: String = INAPP_VALUE_NONE

    const val NOTIFICATION_ID_KEY = "notification_id"
    const val TITLE_KEY = "notification_title"

    const val INAPP_VALUE_NONE = ""
    const val INAPP_UC1_KEY = "purchase"
    const val INAPP_UC1_ABANDONED = "abandonned"
    const val INAPP_UC1_COMPLETED = "completed"
    const val INAPP_UC3_ACCOUNT_KEY = "account"
    const val INAPP_UC3_CONNECTED = "connected"
    const val INAPP_UC3_ANONYMOUS = "anonymous"
    const val INAPP_UC3_SUBSCRIPTION_KEY = "subscription"
    const val INAPP_UC3_SUBSCRIPTION_TRUE = "true"
    const val INAPP_UC3_SUBSCRIPTION_FALSE = "false"
    const val INAPP_UC4_KEY = "homepage"
    const val INAPP_UC6_KEY = "notification"
    const val INAPP_UC6_AUTHORIZED = "authorized"
    const val INAPP_UC6_SUBSCRIBED = "subscribed"


    /**
     * Configures the SDK and then resyncs the tags stored on the server with local state. Any
     * exception thrown during setup is caught and ignored.
     */
    fun initialize(applicationContext: Context) {
        try {
            OneSignal.initWithContext(applicationContext)
            OneSignal.setAppId(ApplicationData.getOneSignalApplicationKey())
            OneSignal.setLocationShared(false)
            OneSignal.pauseInAppMessages(true)
            // Tags whose keys do not start with "User_" are cleared first, and then current keys
            // are set back to "1". For example, server tags {User_x: "a", sport: "1", old: "1"}
            // with only "sport" subscribed are sent back as {User_x: "a", sport: "1", old: ""}.
            OneSignal.getTags { tags ->
                if (tags != null) {

                    val notificationModels = BaseApplication.getApplication().notificationModelRepository.subscribedNotificationModelsValue

                    val electionSubscriptionList = BaseApplication.getApplication().electionRepository.subscriptionListValue
                    val keys: Iterator<*> = tags.keys()
                    while (keys.hasNext()) {
                        val key = keys.next() as String
                        if (!key.startsWith("User_")) {
                            setValue(tags, key, "")
                        }
                    }

                    if (!notificationModels.isNullOrEmpty()) {
                        for (notificationModel in notificationModels) {
                            setValue(tags, notificationModel.key, "1")
                        }

                    }
                    if (electionSubscriptionList != null) {
                        for (subscription in electionSubscriptionList) {

                            for (id in subscription.channelList) {
                                setValue(tags, id, "1")
                            }

                        }
                    }

                }

                OneSignal.sendTags(tags)
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Fires the notification, home page and purchase triggers in that order, and each one checks
     * authorisation by itself.
     */
    fun triggerInAppMessages(purchaseScenarioStatus: String?) {
        triggerNotification()
        triggerHomePage()
        triggerPurchaseScenario(purchaseScenarioStatus)
    }

    /**
     * A null status adds no trigger.
     */
    fun triggerPurchaseScenario(status: String?) {
        if (isOneSignalAuthorised() && status != null) {
            OneSignal.addTrigger(INAPP_UC1_KEY, status)
        }
    }

    /**
     * Public variant that takes the home page value directly; a null or empty value adds nothing.
     */
    fun triggerHomePage(data: String?) {
        if (isOneSignalAuthorised()) {
            if (data != null && data.isNotEmpty()) {
                OneSignal.addTrigger(INAPP_UC4_KEY, data)
            }
        }

    }

    /**
     * Uses the URL of the home layout currently selected in the screen layout repository as the
     * trigger value.
     */
    private fun triggerHomePage() {
        if (isOneSignalAuthorised()) {
            val selectedValue = BaseApplication.getApplication().screenLayoutRepository.selectedHomeValue
            if (selectedValue != null && selectedValue.url.isNotEmpty()) {
                OneSignal.addTrigger(INAPP_UC4_KEY, selectedValue.url)
            }
        }

    }

    /**
     * Sets the notification trigger to one of three values: "subscribed" when authorised with at
     * least one subscribed model, "authorized" when authorised with none, and an empty value when
     * not authorised.
     */
    private fun triggerNotification() {
        if (isOneSignalAuthorised()) {
            val notificationModels = BaseApplication.getApplication().notificationModelRepository.subscribedNotificationModelsValue;
            if (!notificationModels.isNullOrEmpty()) {
                OneSignal.addTrigger(INAPP_UC6_KEY, INAPP_UC6_SUBSCRIBED)

            } else
                OneSignal.addTrigger(INAPP_UC6_KEY, INAPP_UC6_AUTHORIZED)

        } else
            OneSignal.addTrigger(INAPP_UC6_KEY, INAPP_VALUE_NONE)

    }

    /**
     * The connected state takes precedence over the anonymous one. For example, account=false and
     * anonymous=true gives "anonymous", while both false gives an empty value. The subscription
     * trigger is always "true" or "false".
     */
    fun triggerAnonymousUser(account: Boolean, anonymous: Boolean, subscription: Boolean) {
        if (isOneSignalAuthorised()) {

            OneSignal.addTrigger(
                INAPP_UC3_ACCOUNT_KEY, if (account)
                    INAPP_UC3_CONNECTED
                else if (anonymous)
                    INAPP_UC3_ANONYMOUS
                else
                    INAPP_VALUE_NONE
            )
            OneSignal.addTrigger(INAPP_UC3_SUBSCRIPTION_KEY, if (subscription) INAPP_UC3_SUBSCRIPTION_TRUE else INAPP_UC3_SUBSCRIPTION_FALSE)
        }
    }
    /**
     * Besides the click handler, this installs a lifecycle handler that stores each displayed
     * message id and reports it to analytics.
     */
    fun setInAppMessageClickHandler(handler: OneSignal.OSInAppMessageClickHandler?) {
        OneSignal.setInAppMessageClickHandler(handler)
        OneSignal.setInAppMessageLifecycleHandler(object : OSInAppMessageLifecycleHandler() {
            override fun onDidDisplayInAppMessage(message: OSInAppMessage) {
                inAppMessageId = message.messageId
                AnalyticsHelper.tagInAppMessageDisplayed(inAppMessageId)
            }
        })

    }

    fun setPauseInAppMessages(pause: Boolean) {
        OneSignal.pauseInAppMessages(pause)
    }

    /**
     * Sends arbitrary key/value pairs as tags, but only when authorised and when the map has
     * entries; entries with empty keys are dropped by setValue.
     */
    fun subscribe(nonConformist: Map<String, String>?) {
        if (isOneSignalAuthorised() && !nonConformist.isNullOrEmpty()) {
            val data = JSONObject()
            for (entry in nonConformist.entries) {
                setValue(data, entry.key, entry.value)
            }
            OneSignal.sendTags(data)
        }

    }

    /**
     * When consent is withdrawn, consent is granted for a moment so that the tag-clearing request
     * can be sent, and it is withdrawn again on both success and failure.
     */
    fun shareConsent(userConsent: Boolean) {
        //Consentement donné le temps de vider les tags, puis retiré
        if (!userConsent) {
            if (!OneSignal.userProvidedPrivacyConsent()) {
                OneSignal.provideUserConsent(true)
            }
            emptySubscription(
                object : OneSignal.ChangeTagsUpdateHandler {
                    override fun onSuccess(tags: JSONObject?) {
                        OneSignal.provideUserConsent(false)
                    }

                    override fun onFailure(error: OneSignal.SendTagsError?) {
                        OneSignal.provideUserConsent(false)
                    }
                }
            )
        } else
            OneSignal.provideUserConsent(true)


    }

    /**
     * Clears every subscribed model key and every election channel on the server, and marks
     * election subscriptions as unsubscribed. The local lists are emptied right after the request
     * is issued, not in the callback, so they are empty whether or not the request succeeds.
     */
    private fun emptySubscription(handler: OneSignal.ChangeTagsUpdateHandler) {
        val data = JSONObject()

        val notificationModelRepository = BaseApplication.getApplication().notificationModelRepository
        val electionRepository = BaseApplication.getApplication().electionRepository
        val subscription = notificationModelRepository.subscribedNotificationModelsValue
        if (subscription != null)
            for (notificationModel in subscription) {
                setValue(data, notificationModel.key, INAPP_VALUE_NONE)
            }

        val electionSubscriptions = electionRepository.subscriptionListValue
        if (electionSubscriptions != null) {
            if (!electionSubscriptions.isNullOrEmpty()) {
                for (subscription in electionSubscriptions) {
                    for (chan in subscription.channelList) {
                        setValue(data, chan, INAPP_VALUE_NONE)
                    }
                }

                electionRepository.updateSubscription(electionSubscriptions, false)
            }
        }
        OneSignal.sendTags(data, handler)

        notificationModelRepository.setSubscribedNotificationModels(emptyList())
        electionRepository.saveCityList(emptyList())
    }


    /**
     * Marks each given channel id with "1".
     */
    fun subscribeToElectionChannel(idChannelList: List<String>?) {
        handleSubscription(idChannelList, true)
    }

    /**
     * Clears each given channel id by setting it to an empty value.
     */
    fun unsubscribeToElectionsChannels(idChannelList: List<String>?) {
        handleSubscription(idChannelList, false)
    }

    /**
     * A null or empty list sends no request.
     */
    private fun handleSubscription(idChannelList: List<String>?, subscribe: Boolean) {

        if (!idChannelList.isNullOrEmpty()) {
            val data = JSONObject()
            for (chan in idChannelList) {
                setValue(data, chan, if (subscribe) "1" else INAPP_VALUE_NONE)
            }
            OneSignal.sendTags(data)
        }
    }

    /**
     * Old keys are cleared before new keys are set, so a key present in both lists ends up as "1".
     * For example, old [a, b] and new [b, c] gives {a: "", b: "1", c: "1"}. The new list is then
     * stored and the notification trigger is refreshed to match; this path does not check
     * authorisation.
     */
    fun handleUserSubscription(newSubscription: List<NotificationModel>?) {
        val data = JSONObject()
        val notificationModelRepository = BaseApplication.getApplication().notificationModelRepository
        val subscription = notificationModelRepository.subscribedNotificationModelsValue
        if (subscription != null)
            for (oldSub in subscription) {
                setValue(data, oldSub.key, INAPP_VALUE_NONE)
            }

        if (newSubscription != null)
            for (notificationModel in newSubscription) {
                setValue(data, notificationModel.key, "1")
            }
        OneSignal.sendTags(data)


        notificationModelRepository.setSubscribedNotificationModels(newSubscription)

        triggerNotification()
    }


    /**
     * When the device already has a OneSignal user id, the opened-notification report is sent at
     * once. Otherwise an observer waits for the next subscription change and removes itself after
     * that first change, so no report is sent if the id is still null then.
     */
    fun trackNotificationOpened(notifData: String?) {
        if (notifData != null && !notifData.isEmpty()) {
            if (OneSignal.getDeviceState()?.userId != null)
                NotificationTrackOpenedWebservice(notifData, ApplicationData.getOneSignalApplicationKey(), OneSignal.getDeviceState()!!.userId)
                    .start()
            else
                OneSignal.addSubscriptionObserver(object : OSSubscriptionObserver {
                    override fun onOSSubscriptionChanged(stateChanges: OSSubscriptionStateChanges) {
                        if (stateChanges.to.userId != null) {
                            NotificationTrackOpenedWebservice(
                                notifData,
                                ApplicationData.getOneSignalApplicationKey(),
                                stateChanges.to.userId)
                                .start()
                        }
                        OneSignal.removeSubscriptionObserver(this)
                    }
                })
        }

    }

    /**
     * A missing authorisation counts as not authorised.
     */
    private fun isOneSignalAuthorised(): Boolean {
        return SessionData.getUserAuthorisation()?.isOneSignalTrackingAuthorised ?: false
    }

    /**
     * Empty keys and a null object are skipped, and a JSONException from put is swallowed, so the
     * caller's tag map simply lacks that entry.
     */
    private fun setValue(obj: JSONObject?, key: String, value: String) {
        try {
            if (key.isNotEmpty() && obj != null)
                obj.put(key, value)

        } catch (_: JSONException) {
        }
    }
}
