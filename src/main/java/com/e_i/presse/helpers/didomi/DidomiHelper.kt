/*
 * Connects the Didomi consent SDK to the app's tracking, ad and notification helpers. initialize
 * must run first: it stores the user repository and a shared preferences handle, starts the SDK
 * and, once the SDK is ready, registers an event listener, runs updateUserAuthorization once and
 * posts a ready event. updateUserAuthorization reads each vendor's status from the SDK, saves the
 * result in SessionData and passes each flag to the matching helper, and it runs again on every
 * consent change. Public methods let screens grant vendors or purposes, show the notice or
 * preferences, and observe ad-purpose consent and the web view consent script through LiveData.
 */
package com.e_i.presse.helpers.didomi

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.e_i.presse.ApplicationData
import com.e_i.presse.BaseApplication
import com.e_i.presse.SessionData
import com.e_i.presse.businessmodel.user.UserAuthorisation
import com.e_i.presse.core.view.Event
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.analytics.AppsFlyerAnalyticsHelper
import com.e_i.presse.helpers.dfpads.AdHelper
import com.e_i.presse.helpers.notification.BatchHelper
import com.e_i.presse.helpers.notification.OneSignalHelper
import com.e_i.presse.repository.UserRepository
import com.e_i.presse.utils.AdIdUtils
import com.ei.utils.Log

import io.didomi.sdk.Didomi
import io.didomi.sdk.DidomiInitializeParameters
import io.didomi.sdk.Vendor
import io.didomi.sdk.exceptions.DidomiNotReadyException
import io.didomi.sdk.events.ConsentChangedEvent
import io.didomi.sdk.events.EventListener
import io.didomi.sdk.events.NoticeClickAgreeEvent
import io.didomi.sdk.events.NoticeClickMoreInfoEvent
import io.didomi.sdk.events.PreferencesClickAgreeToAllEvent

/**
 * A singleton, so the repository, preferences and ad purpose list set here are shared by every
 * caller for the life of the process.
 */
@Suppress("PrivatePropertyName")
object DidomiHelper {

    /**
     * Updated with postValue, both from setAdPurposeIdList and from each authorization update, so
     * observers see the latest value on the main thread whichever thread posted it.
     */
    var adPurposesAuthorizedLiveData: MediatorLiveData<Boolean> = MediatorLiveData()
    var consentJavaScriptLiveData: MediatorLiveData<String> = MediatorLiveData()
    /**
     * Receives one Event(true) each time the SDK's onReady callback runs, after the listener is
     * registered and the first authorization update is done.
     */
    var isReadyLiveData: MutableLiveData<Event<Boolean>> = MutableLiveData()

    private var repository: UserRepository? = null
    private var sharedPreferences: SharedPreferences? = null

    /**
     * Each vendor's id is matched against the vendor keys of the current user status in
     * isVendorAuthorized, and its sdkId is passed to Didomi.getVendor in authorizeVendor.
     */
    private val GOOGLE_VENDOR = InternalVendor("google", "google")
    private val WEBORAMA_VENDOR = InternalVendor("weborama", "284")
    private val ONESIGNAL_VENDOR = InternalVendor("onesignal-nKXfCpYs", "c:onesignal-nKXfCpYs")
    private val BATCH_VENDOR = InternalVendor("batch-J2AxYVVA", "c:batch-J2AxYVVA")
    private val SMART_VENDOR = InternalVendor("smart-adserver", "45")
    private val APPSFLYER_VENDOR = InternalVendor("appsflyer-wDNbkCb6", "c:appsflyer-wDNbkCb6")
    private val DIGITEKA_VENDOR = InternalVendor("ultimedia", "343")
    private val PIANO_VENDOR = InternalVendor("atinterne-cWQKHeJZ", "c:atinterne-cWQKHeJZ")
    private val CHARTBEAT_VENDOR = InternalVendor("chartbeat", "c:chartbeat")
    private val TEADS_VENDOR = InternalVendor("teads", "132")
    private val FACEBOOK_VENDOR = InternalVendor("facebook", "facebook")
    private val POOOL_VENDOR = InternalVendor("poool-ewZ66egf", "c:poool-ewZ66egf")

    private const val DISABLE_NOTICE_PARAM = "didomiConfig.notice.enable"

    private const val PREFERENCE_FILE_KEY = "_preferences"
    /**
     * Under the IAB TCF v2 standard, a consent platform stores the encoded consent string under
     * this key in the app's default shared preferences. That file is named after the package plus
     * the suffix above.
     */
    private const val IAB_CONSENT_TCF_V2_PREFERENCES_KEY = "IABTCF_TCString"

    /**
     * Stays null until setAdPurposeIdList is called. Until then, authorization updates skip
     * posting to adPurposesAuthorizedLiveData.
     */
    private var adPurposeIdList: List<String>? = null

    private fun getVendor(vendor: InternalVendor): Vendor? {
        return getVendor(vendor.sdkId)
    }

    /**
     * Any exception, not only the not-ready one, turns into null, so callers treat an unknown
     * vendor and an uninitialised SDK alike.
     */
    private fun getVendor(sdkId: String): Vendor? {
        return try {
            Didomi.getInstance().getVendor(sdkId)
        } catch (e: Exception) {
            // Didomi SDK not ready
            null
        }
    }

    /**
     * Enables the vendor as the SDK knows it, together with every purpose that vendor declares, in
     * one committed transaction. Nothing happens if the SDK does not know the vendor.
     */
    private fun authorizeVendor(vendor: InternalVendor) {
        try {
            getVendor(vendor)?.let {
                Didomi.getInstance().openCurrentUserStatusTransaction()
                    .enableVendor(it.id)
                    .enablePurposes(*it.purposeIds.toTypedArray())
                    .commit()
            }
        } catch (e: DidomiNotReadyException) {
            Log.w(e.message)
        }
    }

    /**
     * Returns true when no purpose in the user status is both disabled and listed. Listed purposes
     * missing from the status do not count, and an empty list gives true. Example: a list of a and
     * b with a enabled and b disabled gives false.
     */
    private fun checkIfAllPurposesAreEnabled(purposeIds: List<String>): Boolean {
        try {
            return Didomi.getInstance().getCurrentUserStatus().purposes.none { (purposeId, purposeStatus) ->
                !purposeStatus.enabled && purposeIds.contains(purposeId)
            }
        } catch (e: DidomiNotReadyException) {
            Log.w(e.message)
        }
        // Reached only when the SDK is not ready, so ad purposes read as not granted before
        // initialisation.
        return false
    }

    private fun getConsentString(): String {
        // Gives an empty string when the key is missing, when its stored value is empty, or when
        // initialize has not yet set sharedPreferences.
        return sharedPreferences?.getString(IAB_CONSENT_TCF_V2_PREFERENCES_KEY, "").takeUnless { it.isNullOrEmpty() } ?: ""
    }

    private fun getJavascriptForWebView(): String? {
        return try {
            Didomi.getInstance().getJavaScriptForWebView()
        } catch (e: DidomiNotReadyException) {
            Log.w(e.message)
            null
        }
    }

    private fun isAppsFlyerAuthorized(): Boolean {
        return isVendorAuthorized(APPSFLYER_VENDOR.id)
    }

    private fun isBatchAuthorized(): Boolean {
        return isVendorAuthorized(BATCH_VENDOR.id)
    }

    private fun isChartbeatAuthorized(): Boolean {
        return isVendorAuthorized(CHARTBEAT_VENDOR.id)
    }

    private fun isDigitekaAuthorized(): Boolean {
        return isVendorAuthorized(DIGITEKA_VENDOR.id)
    }

    private fun isFacebookAuthorized(): Boolean {
        return isVendorAuthorized(FACEBOOK_VENDOR.id)
    }

    private fun isGoogleAdsAuthorized(): Boolean {
        return isVendorAuthorized(GOOGLE_VENDOR.id)
    }

    private fun isGoogleSignInAuthorized(): Boolean {
        return isVendorAuthorized(GOOGLE_VENDOR.id)
    }

    private fun isOneSignalAuthorized(): Boolean {
        return isVendorAuthorized(ONESIGNAL_VENDOR.id)
    }

    private fun isPianoAuthorized(): Boolean {
        return isVendorAuthorized(PIANO_VENDOR.id)
    }

    private fun isPooolAuthorized(): Boolean {
        return isVendorAuthorized(POOOL_VENDOR.id)
    }

    private fun isSmartAuthorized(): Boolean {
        return isVendorAuthorized(SMART_VENDOR.id)
    }

    private fun isTeadsAuthorized(): Boolean {
        return isVendorAuthorized(TEADS_VENDOR.id)
    }

    /**
     * True only when the user status holds this exact id with enabled set. Before the SDK is ready
     * it logs and falls through to false, so every vendor reads as unauthorized.
     */
    private fun isVendorAuthorized(vendorId: String): Boolean {
        try {
            return Didomi.getInstance().getCurrentUserStatus().vendors.any { (id, vendorStatus) ->
                vendorStatus.enabled && id == vendorId
            }
        } catch (e: DidomiNotReadyException) {
            Log.w(e.message)
        }
        return false
    }

    private fun isWeboramaAuthorized(): Boolean {
        return isVendorAuthorized(WEBORAMA_VENDOR.id)
    }

    /**
     * Called when the user agrees from the notice or from preferences. It clears the stored
     * opt-out flag so the next update passes false to AnalyticsHelper.
     */
    internal fun resetUserOptOut() {
        repository?.storeIfUserIsOptOut(false)

        AnalyticsHelper.setXitiMode(false, isPianoAuthorized())
    }

    internal fun updateUserAuthorization(isInitialisation: Boolean, application: Application) {
        // With no repository yet, the user counts as not opted out.
        val isUserOptOut: Boolean = repository?.checkIfUserIsOptOut() ?: false
        val isGoogleAutorized = isGoogleAdsAuthorized()
        val isSignInGoogleAuthorized = isGoogleSignInAuthorized()
        val isWeboramaAutorized = isWeboramaAuthorized()
        val isFacebookAutorized = isFacebookAuthorized()
        val javascriptForWebView = getJavascriptForWebView()
        // Posted even when null (SDK not ready), so observers can see that no consent script
        // exists.
        consentJavaScriptLiveData.postValue(javascriptForWebView)

        // The ad purpose check is repeated here so consent changes made in the SDK UI also refresh
        // adPurposesAuthorizedLiveData.
        adPurposeIdList?.let {
            adPurposesAuthorizedLiveData.postValue(checkIfAllPurposesAreEnabled(it))
        }

        // Set user authorisations
        SessionData.setUserAuthorisation(
            UserAuthorisation(
                isGoogleAdsAuthorised = isGoogleAutorized,
                isGoogleSignInAuthorised = isSignInGoogleAuthorized,
                isOneSignalTrackingAuthorised = isOneSignalAuthorized(),
                isBatchAuthorised = isBatchAuthorized(),
                isWeboramaAuthorised = isWeboramaAutorized,
                isSmartAuthorised = isSmartAuthorized(),
                isTeadsAuthorised = isTeadsAuthorized(),
                isDigitekaAuthorised = isDigitekaAuthorized(),
                isXitiAuthorised = isPianoAuthorized(),
                isFacebookAuthorised = isFacebookAutorized,
                isPooolAuthorized = isPooolAuthorized(),
                javascriptConsent = javascriptForWebView,
                encodedConsentString = getConsentString()
            )
        )

        AppsFlyerAnalyticsHelper.setUserConsent(
            application = application,
            isAuthorized = isAppsFlyerAuthorized()
        )

        AnalyticsHelper.setUserConsent(application,
            isPianoAuthorized(),
            isChartbeatAuthorized(),
            isWeboramaAutorized,
            isUserOptOut)

        // Ads get consent only when both the Google and the Smart vendors are enabled.
        AdHelper.setUserConsent(application, isGoogleAutorized && isSmartAuthorized())

        BaseApplication.getApplication().getGoogleSignInHelper().setUserConsent(application, isSignInGoogleAuthorized)
        BaseApplication.getApplication().getUserTagManagerHelper().invalidateCacheAndRefresh()

        AdIdUtils.updateUserAdId()

        // Share consent with OneSignal
        if (!isInitialisation) {
            OneSignalHelper.shareConsent(SessionData.getUserAuthorisation().isOneSignalTrackingAuthorised)
        }

        // Batch is opted in or out on every update, including the first one.
        if (isBatchAuthorized())
            BatchHelper.optIn()
        else
            BatchHelper.optOut()
    }

    fun addDisableNoticeParam(url: String): String {
        try {
            val webUrl = Uri.parse(url)
            if (webUrl != null
                && !webUrl.queryParameterNames.contains(DISABLE_NOTICE_PARAM)
            ) {
                val updatedWebUrl = webUrl.buildUpon()
                    .appendQueryParameter(DISABLE_NOTICE_PARAM, "false").build().toString()
                return updatedWebUrl
            }
        } catch (ignored: Exception) {
        }
        return url
    }

    /**
     * Each entry of vendorsIds is looked up as an SDK vendor id and replaced by that vendor's id.
     * Entries the SDK does not resolve are dropped, while the purposes are enabled as given.
     */
    fun authorize(purposeIds: List<String>, vendorsIds: List<String>) {
        try {
            Didomi.getInstance().openCurrentUserStatusTransaction()
                .enableVendors(*vendorsIds.map { getVendor(it)?.id ?: null }.filter { it != null }.map { it!! }.toTypedArray())
                .enablePurposes(*purposeIds.toTypedArray())
                .commit()
        } catch (e: DidomiNotReadyException) {
            Log.w(e.message)
        }
    }

    fun authorizeAll() {
        try {
            Didomi.getInstance().setUserAgreeToAll()
        } catch (e: DidomiNotReadyException) {
            Log.w(e.message)
        }
    }

    fun forceShowDidomi(activity: AppCompatActivity) {
        try {
            Didomi.getInstance().forceShowNotice(activity)
        } catch (e: DidomiNotReadyException) {
            Log.w(e.message)
        }
    }

    /**
     * The repository and preferences are set before the SDK starts, so they are in place when the
     * onReady callback runs. Any exception here is only logged.
     */
    fun initialize(application: BaseApplication, userRepository: UserRepository) {
        try {
            repository = userRepository
            sharedPreferences = application.getSharedPreferences(
                "${application.packageName}$PREFERENCE_FILE_KEY", Context.MODE_PRIVATE
            )

            Didomi.getInstance().initialize(
                application,
                DidomiInitializeParameters(
                    apiKey = ApplicationData.getDidomiApiKey()
                )
            )

            // Inside the callback the listener is added before the first update, so consent
            // changes made after readiness reach updateUserAuthorization. isReadyLiveData fires
            // last, when SessionData already holds the first authorisation.
            Didomi.getInstance().onReady {
                Didomi.getInstance().addEventListener(object : EventListener() {
                    override fun consentChanged(event: ConsentChangedEvent) {
                        updateUserAuthorization(false, application)
                    }

                    override fun noticeClickAgree(event: NoticeClickAgreeEvent) {
                        resetUserOptOut()
                        super.noticeClickAgree(event)
                    }

                    override fun noticeClickMoreInfo(event: NoticeClickMoreInfoEvent) {
                        try {
                            // The analytics tag is sent only if the preferences screen is actually
                            // open when "more info" is clicked.
                            if (Didomi.getInstance().isPreferencesVisible()) {
                                AnalyticsHelper.tagRgpdSettingsScreen()
                            }
                        } catch (e: DidomiNotReadyException) {
                            Log.w(e.message)
                        }
                    }

                    override fun preferencesClickAgreeToAll(event: PreferencesClickAgreeToAllEvent) {
                        resetUserOptOut()
                        super.preferencesClickAgreeToAll(event)
                    }
                })
                updateUserAuthorization(true, application)

                isReadyLiveData.postValue(Event(true))
            }
        } catch (e: Exception) {
            Log.w(e.message)
        }
    }

    /**
     * Stores the list for later updates and posts its state at once. That state is false if the
     * SDK is not ready yet.
     */
    fun setAdPurposeIdList(adPurposeIds: List<String>) {
        adPurposeIdList = adPurposeIds

        adPurposesAuthorizedLiveData.postValue(checkIfAllPurposesAreEnabled(adPurposeIds))
    }

    fun setBatchConsent() {
        authorizeVendor(BATCH_VENDOR)
    }

    fun setOneSignalConsent() {
        authorizeVendor(ONESIGNAL_VENDOR)
    }

    fun setUpNotice(activity: AppCompatActivity) {
        Didomi.getInstance().setupUI(activity)
    }

    fun showDidomiPreferences(activity: AppCompatActivity) {
        try {
            Didomi.getInstance().showPreferences(activity)

            // Visibility is checked right after the show call, so the screen is tagged only when
            // the SDK really displayed the preferences.
            if (Didomi.getInstance().isPreferencesVisible())
                AnalyticsHelper.tagRgpdSettingsScreen()
        } catch (e: DidomiNotReadyException) {
            Log.w(e.message)
        }
    }

    data class InternalVendor(
        val id: String,
        val sdkId: String,
    )
}
