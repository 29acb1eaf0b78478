package com.e_i.presse.helpers.analytics

import android.content.Context
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import com.e_i.presse.businessmodel.editorial.content.ContentBase
import com.e_i.presse.businessmodel.menu.ContentTypeFilter
import com.e_i.presse.businessmodel.newspaper.DatedEdition

/**
 * Chartbeat (real-time audience). Its SDK is not part of this build, so this helper keeps in memory what it
 * would send, and sends nothing: the user's consent, the screen being read (with the list of screens
 * tracked), the user's connection state, interactions and the moment the user leaves the app. Without
 * consent, screens and interactions are not recorded.
 */
object ChartbeatHelper {

    enum class UserType { ANONYMOUS, REGISTERED, SUBSCRIBER }

    /** A screen as Chartbeat would get it: its id (the page's URL or name), title, section and authors. */
    class TrackedScreen(val viewId: String, val title: String, val section: String?, val authors: String?)

    private const val HOME = "home"
    private const val KIOSK = "kiosk"
    private const val LIBRARY = "library"
    private const val MENU = "menu"
    private const val MY_NEWS = "mynews"
    private const val SEARCH = "search"

    var isConsentGiven = false
        private set
    var userType = UserType.ANONYMOUS
        private set
    /** The screen being read; null on a screen that is not tracked. */
    var currentScreen: TrackedScreen? = null
        private set
    val trackedScreens = mutableListOf<TrackedScreen>()
    var interactionCount = 0
        private set
    var hasUserLeftApp = false
        private set

    fun setUserConsent(context: Context, isAuthorized: Boolean) {
        isConsentGiven = isAuthorized
        if (!isAuthorized) currentScreen = null
    }

    fun trackUserConnected() {
        if (userType == UserType.ANONYMOUS) userType = UserType.REGISTERED
    }

    fun trackUserDisconnected() {
        userType = UserType.ANONYMOUS
    }

    fun trackUserSubscribed() {
        userType = UserType.SUBSCRIBER
    }

    fun tagUserInteraction() {
        if (isConsentGiven) interactionCount++
    }

    fun trackUserLeftApp() {
        hasUserLeftApp = true
        currentScreen = null
    }

    fun doNotTrackScreen() {
        currentScreen = null
    }

    fun trackContentDetailScreen(content: ContentBase) {
        track(content.relativeUrl, content.title, getSection(content.getMainKeyword().relativeUrl), content.author)
    }

    fun trackContentListScreen(keywordRelativeUrl: String, dimensions: AnalyticsDimensions?) {
        track(keywordRelativeUrl, keywordRelativeUrl, getSection(keywordRelativeUrl))
    }

    fun trackLastContentScreen(contentType: ContentTypeFilter, keywordRelativeUrl: String, dimensions: AnalyticsDimensions?) {
        track(keywordRelativeUrl + "#" + contentType.name.lowercase(), keywordRelativeUrl, getSection(keywordRelativeUrl))
    }

    fun trackTimelineScreen(relativeUrl: String, dimensions: AnalyticsDimensions?) {
        track(relativeUrl, relativeUrl, getSection(relativeUrl))
    }

    fun trackHomeScreen(dimensions: AnalyticsDimensions?, frontPageName: String?) {
        track(HOME, frontPageName ?: HOME, HOME)
    }

    fun trackPortalScreen(title: String, url: String, pianoAnalyticProperties: PianoAnalyticProperties?) {
        track(url, title, getSection(url))
    }

    fun trackMyNewsScreen(dimensions: AnalyticsDimensions?) {
        track(MY_NEWS, MY_NEWS, MY_NEWS)
    }

    fun trackSearchListScreen(dimensions: AnalyticsDimensions?) {
        track(SEARCH, SEARCH, SEARCH)
    }

    fun trackKioskScreen() {
        track(KIOSK, KIOSK, KIOSK)
    }

    fun trackLibraryScreen() {
        track(LIBRARY, LIBRARY, KIOSK)
    }

    fun trackMenuScreen() {
        track(MENU, MENU, null)
    }

    fun trackMilibrisScreen(edition: DatedEdition) {
        track(KIOSK + "/" + edition.edition.code + "/" + edition.publicationDate.time, edition.edition.label, KIOSK)
    }

    private fun track(viewId: String, title: String, section: String?, authors: String? = null) {
        hasUserLeftApp = false
        if (!isConsentGiven) return
        val screen = TrackedScreen(viewId, title, section, authors)
        currentScreen = screen
        trackedScreens.add(screen)
    }

    /** The first segment of a relative URL: "/sport/football" is in section "sport". */
    private fun getSection(relativeUrl: String): String? =
        relativeUrl.trim('/').substringBefore('/').ifEmpty { null }
}
