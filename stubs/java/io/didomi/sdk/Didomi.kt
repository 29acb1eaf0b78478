// Stand-in for the Didomi consent SDK (io.didomi.sdk.Didomi): keeps the user's consent per vendor and purpose, shows the notice and preferences as dialogs, fires events.
package io.didomi.sdk

import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import io.didomi.sdk.events.ConsentChangedEvent
import io.didomi.sdk.events.EventListener
import io.didomi.sdk.events.NoticeClickAgreeEvent
import io.didomi.sdk.events.NoticeClickMoreInfoEvent
import io.didomi.sdk.events.PreferencesClickAgreeToAllEvent
import io.didomi.sdk.exceptions.DidomiNotReadyException
import org.json.JSONArray
import org.json.JSONObject

/**
 * The vendors and purposes below stand for the configuration the real SDK downloads for the app's
 * API key. The user's choices are kept in the SharedPreferences file "didomi"; until a choice is
 * made every vendor and purpose is disabled and setupUI shows the notice. The SDK becomes ready
 * on the main looper after initialize.
 */
class Didomi private constructor() {

    private var application: Application? = null
    private var ready = false
    private val readyCallbacks = mutableListOf<DidomiCallable>()
    private val listeners = mutableListOf<EventListener>()
    private var enabledVendors = setOf<String>()
    private var enabledPurposes = setOf<String>()
    private var choicesMade = false
    private var preferencesDialog: AlertDialog? = null

    /**
     * The parameters are ignored here, so any API key gives the same vendors and purposes, unlike
     * the real SDK, which loads the app's configuration for the key it is given.
     */
    fun initialize(application: Application, parameters: DidomiInitializeParameters) {
        if (this.application !== application) {
            // another application object is another process for the SDK: nothing of the old one is kept
            ready = false
            readyCallbacks.clear()
            listeners.clear()
        }
        this.application = application
        val preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        enabledVendors = preferences.getStringSet(ENABLED_VENDORS, emptySet())!!.toSet()
        enabledPurposes = preferences.getStringSet(ENABLED_PURPOSES, emptySet())!!.toSet()
        choicesMade = preferences.contains(ENABLED_VENDORS)
        Handler(Looper.getMainLooper()).post {
            ready = true
            val callbacks = readyCallbacks.toList()
            readyCallbacks.clear()
            callbacks.forEach { it.call() }
        }
    }

    /** Runs the callback once the SDK is ready: now if it already is. */
    fun onReady(callback: DidomiCallable) {
        if (ready) callback.call() else readyCallbacks += callback
    }

    fun addEventListener(listener: EventListener) {
        listeners += listener
    }

    /** Found by its id or its IAB id; null for a vendor the configuration does not hold. */
    fun getVendor(vendorId: String): Vendor? {
        checkReady()
        return VENDORS.firstOrNull { it.id == vendorId || it.iabId == vendorId }
    }

    fun openCurrentUserStatusTransaction(): CurrentUserStatusTransaction {
        checkReady()
        return CurrentUserStatusTransaction(this)
    }

    fun getCurrentUserStatus(): CurrentUserStatus {
        checkReady()
        return CurrentUserStatus(
            PURPOSES.associateWith { CurrentUserStatus.PurposeStatus(it, it in enabledPurposes) },
            VENDORS.associate { it.id to CurrentUserStatus.VendorStatus(it.id, it.id in enabledVendors) }
        )
    }

    /** A script that hands the user's status to the web SDK of a page loaded in a WebView. */
    fun getJavaScriptForWebView(): String {
        checkReady()
        val status = JSONObject()
            .put("purposes", split(PURPOSES, enabledPurposes))
            .put("vendors", split(VENDORS.map { it.id }, enabledVendors))
        return "window.didomiOnReady = window.didomiOnReady || [];" +
            "window.didomiOnReady.push(function (Didomi) { Didomi.notice.hide(); Didomi.setUserStatus($status); });"
    }

    fun setUserAgreeToAll(): Boolean {
        checkReady()
        return setStatus(VENDORS.map { it.id }.toSet(), PURPOSES.toSet())
    }

    fun forceShowNotice(activity: FragmentActivity?) {
        checkReady()
        activity?.let { showNotice(it) }
    }

    /** Shows the notice once ready, unless the user has already made a choice. */
    fun setupUI(activity: FragmentActivity?) {
        activity ?: return
        onReady { if (!choicesMade && !activity.isFinishing) showNotice(activity) }
    }

    fun showPreferences(activity: FragmentActivity?) {
        checkReady()
        activity ?: return
        val checked = PURPOSES.map { it in enabledPurposes }.toBooleanArray()
        // Only Enregistrer's and Tout refuser's choices reach listeners, as a consentChanged event
        // and only when something changed; neither fires a click event of its own, unlike the real
        // SDK's preferences screen.
        preferencesDialog = AlertDialog.Builder(activity)
            .setTitle("Paramètres de confidentialité")
            .setMultiChoiceItems(PURPOSES.toTypedArray(), checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton("Enregistrer") { _, _ ->
                val purposes = PURPOSES.filterIndexed { index, _ -> checked[index] }.toSet()
                // A vendor gets no switch of its own here and is enabled only when every one of
                // its purposes is checked, unlike the real preferences screen, which also lists
                // vendors one by one. For example, facebook needs both cookies and
                // create_ads_profile.
                setStatus(VENDORS.filter { purposes.containsAll(it.purposeIds) }.map { it.id }.toSet(), purposes)
            }
            .setNeutralButton("Tout accepter") { _, _ ->
                listeners.toList().forEach { it.preferencesClickAgreeToAll(PreferencesClickAgreeToAllEvent()) }
                setUserAgreeToAll()
            }
            .setNegativeButton("Tout refuser") { _, _ -> setStatus(emptySet(), emptySet()) }
            .show()
    }

    fun isPreferencesVisible(): Boolean {
        checkReady()
        return preferencesDialog?.isShowing == true
    }

    internal fun enable(vendorIds: Set<String>, purposeIds: Set<String>): Boolean {
        checkReady()
        return setStatus(enabledVendors + vendorIds, enabledPurposes + purposeIds)
    }

    private fun showNotice(activity: FragmentActivity) {
        // Refuser fires only consentChanged, and only when that changes the status. The real SDK
        // also sends a disagree-click event for the notice, which this stub never fires.
        AlertDialog.Builder(activity)
            .setTitle("Vos choix de confidentialité")
            .setMessage("Nous et nos partenaires utilisons des traceurs pour : " + PURPOSES.joinToString(", ") + ".")
            .setCancelable(false)
            .setPositiveButton("Accepter") { _, _ ->
                listeners.toList().forEach { it.noticeClickAgree(NoticeClickAgreeEvent()) }
                setUserAgreeToAll()
            }
            .setNegativeButton("Refuser") { _, _ -> setStatus(emptySet(), emptySet()) }
            .setNeutralButton("En savoir plus") { _, _ ->
                showPreferences(activity)
                listeners.toList().forEach { it.noticeClickMoreInfo(NoticeClickMoreInfoEvent()) }
            }
            .show()
    }

    /** Stores the user's choice; listeners hear of it when it changed anything. */
    private fun setStatus(vendors: Set<String>, purposes: Set<String>): Boolean {
        val changed = !choicesMade || vendors != enabledVendors || purposes != enabledPurposes
        enabledVendors = vendors
        enabledPurposes = purposes
        choicesMade = true
        application!!.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putStringSet(ENABLED_VENDORS, vendors)
            .putStringSet(ENABLED_PURPOSES, purposes)
            .apply()
        if (changed) {
            listeners.toList().forEach { it.consentChanged(ConsentChangedEvent()) }
        }
        return changed
    }

    private fun checkReady() {
        if (!ready) throw DidomiNotReadyException()
    }

    private fun split(all: List<String>, enabled: Set<String>) = JSONObject().put(
        "global", JSONObject()
            .put("enabled", JSONArray(all.filter { it in enabled }))
            .put("disabled", JSONArray(all.filter { it !in enabled }))
    )

    companion object {
        private const val PREFERENCES = "didomi"
        private const val ENABLED_VENDORS = "enabled_vendors"
        private const val ENABLED_PURPOSES = "enabled_purposes"

        private const val COOKIES = "cookies"
        private const val BASIC_ADS = "select_basic_ads"
        private const val ADS_PROFILE = "create_ads_profile"
        private const val PERSONALIZED_ADS = "select_personalized_ads"
        private const val PERSONALIZED_CONTENT = "select_personalized_content"
        private const val AD_PERFORMANCE = "measure_ad_performance"
        private const val CONTENT_PERFORMANCE = "measure_content_performance"
        private const val MARKET_RESEARCH = "market_research"

        private val PURPOSES = listOf(COOKIES, BASIC_ADS, ADS_PROFILE, PERSONALIZED_ADS, PERSONALIZED_CONTENT,
            AD_PERFORMANCE, CONTENT_PERFORMANCE, MARKET_RESEARCH)

        private val VENDORS = listOf(
            Vendor("google", "google", listOf(COOKIES, BASIC_ADS, ADS_PROFILE, PERSONALIZED_ADS, AD_PERFORMANCE)),
            Vendor("weborama", "284", listOf(COOKIES, ADS_PROFILE, PERSONALIZED_ADS, MARKET_RESEARCH)),
            Vendor("onesignal-nKXfCpYs", "c:onesignal-nKXfCpYs", listOf(COOKIES, PERSONALIZED_CONTENT)),
            Vendor("batch-J2AxYVVA", "c:batch-J2AxYVVA", listOf(COOKIES, PERSONALIZED_CONTENT)),
            Vendor("smart-adserver", "45", listOf(COOKIES, BASIC_ADS, AD_PERFORMANCE)),
            Vendor("appsflyer-wDNbkCb6", "c:appsflyer-wDNbkCb6", listOf(COOKIES, AD_PERFORMANCE)),
            Vendor("ultimedia", "343", listOf(COOKIES, BASIC_ADS)),
            Vendor("atinterne-cWQKHeJZ", "c:atinterne-cWQKHeJZ", listOf(COOKIES, CONTENT_PERFORMANCE)),
            Vendor("chartbeat", "c:chartbeat", listOf(COOKIES, CONTENT_PERFORMANCE)),
            Vendor("teads", "132", listOf(COOKIES, BASIC_ADS, AD_PERFORMANCE)),
            Vendor("facebook", "facebook", listOf(COOKIES, ADS_PROFILE)),
            Vendor("poool-ewZ66egf", "c:poool-ewZ66egf", listOf(COOKIES, PERSONALIZED_CONTENT))
        )

        private val instance = Didomi()

        @JvmStatic
        fun getInstance(): Didomi = instance
    }
}
