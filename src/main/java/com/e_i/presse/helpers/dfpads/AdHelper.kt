/*
 * Turns an ad place into an AdTargeting (ad unit plus key-values), turns that into an
 * AdManagerAdRequest in buildAdRequest, and loads interstitials with it. The typed
 * getTargetingFor* methods all go through getTargeting, which sets the keyword, section and ad
 * unit. The consent flag, the SDK-initialized flag and the launch counters live in this object for
 * the whole process and are shared by every caller. The consent must be given before any load, and
 * registerLaunchInterstitielPrerequisites must be called exactly twice for the launch event to be
 * posted.
 */
package com.e_i.presse.helpers.dfpads

import android.app.Activity
import android.app.Application
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.e_i.presse.ApplicationData
import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.content.ContentBase
import com.e_i.presse.businessmodel.editorial.layout.HomeLayout
import com.e_i.presse.businessmodel.editorial.layout.ScreenLayout
import com.e_i.presse.businessmodel.pso.PsoDetail
import com.e_i.presse.core.view.Event
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

/**
 * Google Ad Manager: the targeting of each ad place and the interstitials. Ads are requested only once the
 * user has consented to them (setUserConsent). The launch interstitial waits for its two prerequisites,
 * the global configuration and the consent; registerLaunchInterstitielPrerequisites counts them.
 */
object AdHelper {

    /**
     * Keys of the customTargeting map that getTargeting builds and buildAdRequest sends.
     */
    const val KEY_POSITION = "pos"
    const val KEY_KEYWORD = "keyword"
    const val KEY_SECTION = "section"
    const val KEY_ENVIRONMENT = "env"
    const val KEY_LIST_TYPE = "list"

    private const val POSITION_INTERSTITIAL = "interstitial"
    private const val POSITION_BANNER = "banner"
    private const val LAUNCH_KEYWORD = "launch"
    private const val MY_NEWS_KEYWORD = "mynews"
    private const val PSO_SECTION = "pso"
    /**
     * Number of registerLaunchInterstitielPrerequisites calls after which the launch event is
     * posted.
     */
    private const val LAUNCH_PREREQUISITES = 2

    private var isConsentGiven = false
    private var isSdkInitialized = false
    /**
     * The event is posted only when the count equals LAUNCH_PREREQUISITES exactly, so a third call
     * posts nothing.
     */
    private var launchPrerequisitesCount = 0
    /**
     * Sticky: once either call reports the configuration as loaded, it stays true.
     */
    private var isConfigurationLoaded = false
    /**
     * Set on the first launch load attempt and never reset, so the launch interstitial is asked
     * for at most once per process, even if that load fails.
     */
    private var isLaunchInterstitialRequested = false

    private val loadInterstitialAdOfLaunchMutableLiveData = MutableLiveData<Event<Boolean>>()

    /** Event(true) once both prerequisites of the launch interstitial are met and the configuration came. */
    val loadInterstitialAdOfLaunchLiveData: LiveData<Event<Boolean>> = loadInterstitialAdOfLaunchMutableLiveData

    /**
     * Keyword "launch" gives section "launch" and, with no DfpTargeting, the ad unit
     * "/<application id>/launch" with pos "interstitial".
     */
    val targetingForInterstitialAdOfLaunch: AdTargeting
        get() = getTargeting(null, LAUNCH_KEYWORD, POSITION_INTERSTITIAL)

    fun setUserConsent(application: Application, isAuthorized: Boolean) {
        isConsentGiven = isAuthorized
        // The SDK is initialized once; withdrawing consent later only clears the flag, which stops
        // new loads.
        if (isAuthorized && !isSdkInitialized) {
            MobileAds.initialize(application)
            isSdkInitialized = true
        }
    }

    /**
     * Each call registers one prerequisite; a true [configurationLoaded] says the global configuration came.
     * The second call posts whether the launch interstitial may be loaded.
     */
    fun registerLaunchInterstitielPrerequisites(configurationLoaded: Boolean?, consentReady: Boolean?) {
        // The configuration may be reported on either of the two calls.
        if (configurationLoaded == true) isConfigurationLoaded = true
        launchPrerequisitesCount++
        if (launchPrerequisitesCount == LAUNCH_PREREQUISITES) {
            // Only the consentReady of the call that completes the count matters; null counts as
            // ready. postValue allows calls from any thread.
            loadInterstitialAdOfLaunchMutableLiveData.postValue(Event(isConfigurationLoaded && consentReady != false))
        }
    }

    /** Loads an interstitial and shows it if [shouldBeDisplayed] still says so when it arrives. */
    @JvmOverloads
    fun loadInterstitialAd(activity: Activity?, targeting: AdTargeting?, shouldBeDisplayed: () -> Boolean = { true }) {
        // Without an activity, a targeting or consent, nothing is loaded and the caller is not
        // told.
        if (activity == null || targeting == null || !isConsentGiven) return
        // The launch interstitial has two ways in (consent ready, prerequisites met): it is asked once.
        if (targeting.customTargeting[KEY_KEYWORD] == LAUNCH_KEYWORD) {
            if (isLaunchInterstitialRequested) return
            isLaunchInterstitialRequested = true
        }
        // Only the ad unit and the key-values (through buildAdRequest) go into the request.
        AdManagerInterstitialAd.load(activity, targeting.adUnit, buildAdRequest(targeting), object : AdManagerInterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: AdManagerInterstitialAd) {
                // The ad arrives later, so shouldBeDisplayed is asked again then; if it says no or
                // the activity is finishing, the ad is dropped.
                if (shouldBeDisplayed() && !activity.isFinishing) ad.show(activity)
            }

            // A failed load is not retried.
            override fun onAdFailedToLoad(error: LoadAdError) {
                // No interstitial this time
            }
        })
    }

    /**
     * No position key, so the pos value can come only from the content's own key-values.
     */
    fun getTargetingForContent(content: ContentBase): AdTargeting =
        getTargeting(content.dfpTargeting, content.getMainKeyword().relativeUrl, null)

    /**
     * Position "banner_1": the first banner of the content.
     */
    fun getTargetingForFirstAdOfContent(content: ContentBase): AdTargeting =
        getTargeting(content.dfpTargeting, content.getMainKeyword().relativeUrl, POSITION_BANNER + "_1")

    fun getTargetingForInterstitialAdOfContent(content: ContentBase): AdTargeting =
        getTargeting(content.dfpTargeting, content.getMainKeyword().relativeUrl, POSITION_INTERSTITIAL)

    fun getTargetingForAdOfGalleryOfContent(content: ContentBase): AdTargeting =
        getTargeting(content.dfpTargeting, content.getMainKeyword().relativeUrl, POSITION_BANNER)

    fun getTargetingForInterstitialAdOfList(keyword: String?): AdTargeting =
        getTargeting(null, keyword, POSITION_INTERSTITIAL)

    fun getTargetingForInterstitialInHeadlineScreen(layout: HomeLayout): AdTargeting =
        getTargeting(null, layout.url, POSITION_INTERSTITIAL)

    /**
     * Keyword "mynews" gives section "mynews" and the ad unit "/<application id>/mynews".
     */
    fun getTargetingForInterstitialInMyNewsScreen(layout: ScreenLayout): AdTargeting =
        getTargeting(null, MY_NEWS_KEYWORD, POSITION_INTERSTITIAL)

    fun getTargetingForAdOfPsoDetail(psoDetail: PsoDetail): AdTargeting {
        // "pso" is only the Location's provider name.
        val location = Location(PSO_SECTION).apply {
            latitude = psoDetail.event.latitude
            longitude = psoDetail.event.longitude
        }
        // Category "concert" gives keyword "pso/concert", section "pso" and the ad unit
        // "/<application id>/pso".
        val targeting = getTargeting(null, "/$PSO_SECTION/" + psoDetail.event.category, POSITION_BANNER)
        // Rebuilt to attach the event's location, keeping the ad unit, key-values and version.
        return AdTargeting(targeting.adUnit, targeting.customTargeting, targeting.appVersion, location)
    }

    /**
     * The ad unit and key-values of the given targeting, else of the keyword's section, with the
     * environment, the keyword and the position added.
     */
    fun getTargeting(dfpTargeting: DfpTargeting?, keywordUrl: String?, position: String?, extra: Map<String, String> = emptyMap()): AdTargeting {
        // A null, empty or slash-only URL ("/") falls back to the default keyword.
        val keyword = keywordUrl?.trim('/')?.takeIf { it.isNotEmpty() } ?: ApplicationData.getGoogleDfpDefaultKeyword()
        // Whenever keywordUrl is non-null, the section is the keyword's first segment
        // ("sport/football" gives "sport"), even when the keyword is the default one; only a null
        // URL takes the default section.
        val section = keyword.substringBefore('/').takeIf { keywordUrl != null } ?: ApplicationData.getGoogleDfpDefaultSection()
        val customTargeting = HashMap<String, String>()
        customTargeting[KEY_KEYWORD] = keyword
        customTargeting[KEY_SECTION] = section
        customTargeting[KEY_ENVIRONMENT] = ApplicationData.getDfpEnvironment()
        // Override order: the content's key-values replace keyword, section and env, then the
        // position replaces any pos of theirs, then extra replaces everything.
        dfpTargeting?.customTargeting?.let { customTargeting.putAll(it) }
        position?.let { customTargeting[KEY_POSITION] = it }
        customTargeting.putAll(extra)
        // The content's own ad unit wins when it is not empty; otherwise the unit is the
        // application id followed by the section.
        val adUnit = dfpTargeting?.adUnit?.takeIf { it.isNotEmpty() } ?: "/" + ApplicationData.getApplicationId() + "/" + section
        return AdTargeting(adUnit, customTargeting, ApplicationData.getApplicationVersion())
    }

    fun buildAdRequest(targeting: AdTargeting, contentUrl: String? = null): AdManagerAdRequest {
        val builder = AdManagerAdRequest.Builder()
        targeting.customTargeting.forEach { (key, value) -> builder.addCustomTargeting(key, value) }
        // Every request also carries the app version under "appver".
        builder.addCustomTargeting("appver", targeting.appVersion)
        contentUrl?.let { builder.setContentUrl(it) }
        return builder.build()
    }
}
