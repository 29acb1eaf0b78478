/*
 * analyzeLink creates one MediatorLiveData per link and hands it to analyze, which either posts at
 * once or chains repository LiveData sources on it. Each source is removed on its first final
 * state, so a single result is posted. When both lookups fail, followRedirections sends a HEAD
 * request on the disk thread, then returns to the main thread to run analyze again with
 * redirection following turned off, which bounds the work to one extra round. Tracking properties
 * come from whichever URL is being analyzed, so after a redirection they are read from the final
 * URL.
 */
package com.e_i.presse.helpers

import android.content.Context
import android.net.Uri
import androidx.core.util.Pair
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.ApplicationData
import com.e_i.presse.businessmodel.ElectionConfiguration
import com.e_i.presse.businessmodel.editorial.content.Article
import com.e_i.presse.businessmodel.editorial.content.Audio
import com.e_i.presse.businessmodel.editorial.content.ContentBase
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.ContentType
import com.e_i.presse.businessmodel.editorial.content.Gallery
import com.e_i.presse.businessmodel.editorial.content.Live
import com.e_i.presse.businessmodel.editorial.content.RichContent
import com.e_i.presse.businessmodel.editorial.content.RichLive
import com.e_i.presse.businessmodel.editorial.content.Survey
import com.e_i.presse.businessmodel.editorial.content.Video
import com.e_i.presse.businessmodel.entity.Entity
import com.e_i.presse.businessmodel.menu.MenuListContent
import com.e_i.presse.helpers.DeepLinkResult.Type
import com.e_i.presse.helpers.analytics.PianoAnalyticsHelper
import com.e_i.presse.repository.content.ContentRepository
import com.e_i.presse.repository.portal.PortalRepository
import com.e_i.presse.utils.ElectionUtils
import com.e_i.presse.view.utils.NavigationUtils
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * Tells where a link leads: the election results (below the configuration's result page), the customer area (its
 * home or another page), another site (outside), or a page of the website, told by its path (kiosk, leisure events,
 * diverto pages, entities), else by asking the server for a content of that URL, then for a list (portal) of that
 * URL; a website URL that is neither is asked once more after following its redirections, and opens outside otherwise.
 */
class NavigationHelper(
    private val appExecutors: AppExecutors,
    private val contentRepository: ContentRepository,
    private val portalRepository: PortalRepository,
    private val okHttpClient: OkHttpClient,
    @Suppress("UNUSED_PARAMETER") context: Context
) {

    companion object {
        private const val KIOSK_PATH = "/liseuse/editions-numeriques"
        private const val PSO_PATH = "/sortir"
        private const val DIVERTO_PATH = "/diverto"
        private const val ENTITY_PATH = "/entite/"
    }

    /**
     * Keeps only the query parameters whose names the analytics helper picks from the URI, with
     * their values; a null URI or no names give an empty map, and a name missing from the query is
     * skipped.
     */
    fun getTrackingProperties(uri: Uri?): HashMap<String, String> {
        val trackingProperties = HashMap<String, String>()
        PianoAnalyticsHelper.extractTrackingPropertiesInTheUri(uri)?.forEach { name ->
            uri?.getQueryParameter(name)?.let { trackingProperties[name] = it }
        }
        return trackingProperties
    }

    /** One result per call, posted once the link is told. A relative URL is one of the website. */
    fun analyzeLink(url: String, title: String?, page: Int?, electionConfiguration: ElectionConfiguration?): LiveData<DeepLinkResult> {
        val result = MediatorLiveData<DeepLinkResult>()
        // The URL is made absolute first so every prefix check below compares full URLs; true
        // allows one round of redirection following.
        analyze(absoluteUrl(url), title, page, electionConfiguration, result, true)
        return result
    }

    private fun analyze(url: String, title: String?, page: Int?, electionConfiguration: ElectionConfiguration?,
                        result: MediatorLiveData<DeepLinkResult>, mayFollowRedirections: Boolean) {
        val uri = Uri.parse(url)
        // Uri.getQueryParameter throws for opaque URIs such as mailto:, so those get no tracking
        // properties.
        val trackingProperties = if (uri.isHierarchical) getTrackingProperties(uri) else HashMap()
        fun post(type: Type, content: Any?) = result.postValue(DeepLinkResult(type, content, trackingProperties))

        val websitePath = websitePath(url)
        // The result page is reduced to its website path; no configuration, or a result URL off
        // the website, gives null and skips the election case.
        val electionPath = electionConfiguration?.resultUrl?.let { websitePath(absoluteUrl(it)) }
        val customerAreaBaseUrl = ApplicationData.getAuthenticatedWebsiteBaseUrl().trimEnd('/')
        // The first matching branch wins: election and customer area are checked before
        // websitePath == null, so a customer-area URL that websitePath rejects is still caught.
        when {
            !electionPath.isNullOrEmpty() && websitePath?.startsWith(electionPath) == true ->
                post(Type.ELECTION, ElectionUtils.getElectionUrlForApp(url))
            // The home page is told apart from other customer-area pages by comparing against the
            // profile's home URL resolved on the server, ignoring the query and trailing slashes.
            isBelow(url, customerAreaBaseUrl) ->
                if (UserProfileHelper.customerAreaHomeUrl?.let { sameUrl(serverUrl(it), url) } == true) post(Type.CUSTOMER_AREA_HOME, url)
                else post(Type.CUSTOMER_AREA, Pair<Any, Any>(title ?: "", url))
            websitePath == null -> post(Type.EXTERNAL, url)
            websitePath.startsWith(KIOSK_PATH) -> post(Type.KIOSK, url)
            // Exactly /sortir or /sortir/ is the search; anything deeper, such as /sortir/123, is
            // a detail.
            websitePath == PSO_PATH || websitePath == "$PSO_PATH/" -> post(Type.PSO_SEARCH, url)
            websitePath.startsWith("$PSO_PATH/") -> post(Type.PSO_DETAIL, url)
            websitePath.startsWith(DIVERTO_PATH) -> post(Type.DIVERTO, url)
            // The length check keeps a bare /entite/ out of this branch, so it goes to the content
            // lookup; /entite/x/ gives the decoded label x.
            websitePath.startsWith(ENTITY_PATH) && websitePath.length > ENTITY_PATH.length -> {
                val label = Uri.decode(websitePath.substring(ENTITY_PATH.length).trimEnd('/'))
                // The first page of its contents tells whether the entity has a card (data) of its own.
                val firstPage = contentRepository.getPagedContentsByEntity(label, false, 1, 1)
                // Any final state posts the entity, even an error, in which case data is null and
                // the entity counts as having no card.
                result.addSource(firstPage) { resource ->
                    if (resource?.isFinal == true) {
                        // The source is removed on the first final state so later emissions cannot
                        // post a second result.
                        result.removeSource(firstPage)
                        post(Type.ENTITY, Entity(label, websitePath, resource.data?.card != null))
                    }
                }
            }
            else -> {
                // websitePath is known to be non-null here because the null case was handled
                // above.
                val contentSource = contentRepository.getContent(websitePath)
                result.addSource(contentSource) { contentResource ->
                    if (contentResource?.isFinal == true) {
                        result.removeSource(contentSource)
                        val content = contentResource.data
                        // A success without data, no data or any error falls back to the portal
                        // lookup.
                        if (contentResource.isSuccess && content != null) {
                            post(Type.CONTENT, toContentLight(content))
                        } else {
                            // A missing page means page 1, both for the request and for targetPage
                            // below.
                            val portalSource = portalRepository.getPortalByUrl(websitePath, page ?: 1)
                            result.addSource(portalSource) { portalResource ->
                                if (portalResource?.isFinal == true) {
                                    result.removeSource(portalSource)
                                    val portal = portalResource.data
                                    if (portalResource.isSuccess && portal != null) {
                                        val menu = MenuListContent(websitePath, if (title.isNullOrEmpty()) portal.title ?: "" else title,
                                            null, null, websitePath)
                                        menu.targetPage = page ?: 1
                                        post(Type.LIST, menu)
                                    } else if (mayFollowRedirections) {
                                        // Only the first analysis may follow redirections; the
                                        // second analysis receives false, so a failing redirected
                                        // URL ends as EXTERNAL with that URL, while otherwise
                                        // posts the original one.
                                        followRedirections(url, title, page, electionConfiguration, result) { post(Type.EXTERNAL, url) }
                                    } else {
                                        post(Type.EXTERNAL, url)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /** Asks the page (HEAD) on the disk thread: a page that redirects elsewhere is analyzed at its new URL. */
    private fun followRedirections(url: String, title: String?, page: Int?, electionConfiguration: ElectionConfiguration?,
                                   result: MediatorLiveData<DeepLinkResult>, otherwise: () -> Unit) {
        appExecutors.diskIO.execute {
            val finalUrl = try {
                // The response's request is the last one sent, so when the client follows
                // redirects it holds the URL where the chain ended; use closes the response.
                okHttpClient.newCall(Request.Builder().url(url).head().build()).execute().use { it.request.url.toString() }
            } catch (e: IOException) {
                // Network failures and URLs OkHttp refuses both count as no redirection, so
                // otherwise runs.
                null
            } catch (e: IllegalArgumentException) {
                null
            }
            // The code returns to the main thread because analyze calls addSource, which must run
            // there.
            appExecutors.mainThread.execute {
                // sameUrl ignores the query and trailing slashes, so a redirect from /a to /a/?x=1
                // counts as none.
                if (finalUrl != null && !sameUrl(finalUrl, url)) analyze(finalUrl, title, page, electionConfiguration, result, false)
                else otherwise()
            }
        }
    }

    /**
     * Only a leading slash marks a relative URL; the base's trailing slash is trimmed so the
     * joined URL has no double slash.
     */
    private fun absoluteUrl(url: String): String =
        if (url.startsWith("/")) ApplicationData.getWebsiteBaseUrl().trimEnd('/') + url else url

    /** A URL of the configuration: one relative to the server is resolved against the website's server. */
    private fun serverUrl(url: String): String =
        ApplicationData.getWebsiteBaseUrl().toHttpUrlOrNull()?.resolve(url)?.toString() ?: url

    /**
     * Matching on a boundary means base, base/x and base?q=1 are below the base, but basefoo is
     * not.
     */
    private fun isBelow(url: String, baseUrl: String) = url == baseUrl || url.startsWith("$baseUrl/") || url.startsWith("$baseUrl?")

    /** The path of a website URL below the website's base (without query), null for a URL of another site. */
    private fun websitePath(url: String): String? {
        val websiteBaseUrl = ApplicationData.getWebsiteBaseUrl().trimEnd('/')
        val path = when {
            // The rest of the URL may still carry a query or fragment; both are stripped below.
            isBelow(url, websiteBaseUrl) -> url.substring(websiteBaseUrl.length)
            // Any other URL that NavigationUtils counts as the website's gives its encoded path.
            NavigationUtils.isUrlOfWebsite(url) -> Uri.parse(url).encodedPath ?: ""
            else -> return null
        }
        // A URL equal to the base gives an empty path, which becomes "/"; "/a?b#c" becomes "/a".
        return path.substringBefore('?').substringBefore('#').ifEmpty { "/" }
    }

    /**
     * A fragment still counts in this comparison, since only the query and trailing slashes are
     * dropped.
     */
    private fun sameUrl(first: String, second: String) =
        first.substringBefore('?').trimEnd('/') == second.substringBefore('?').trimEnd('/')

    private fun toContentLight(content: ContentBase): ContentLight {
        // The first matching branch wins; any class not listed maps to UNKNOWN.
        val type = when (content) {
            is Article -> ContentType.ARTICLE
            is Audio -> ContentType.AUDIO
            is Gallery -> ContentType.GALLERY
            is Live -> ContentType.LIVE
            is RichContent -> ContentType.RICH_CONTENT
            is RichLive -> ContentType.RICH_LIVE
            is Survey -> ContentType.SURVEY
            is Video -> ContentType.VIDEO
            else -> ContentType.UNKNOWN
        }
        // ContentLight takes the full content's own fields; the null and false arguments fill
        // parameters this mapping has no value for.
        return ContentLight(content.key, content.relativeUrl, content.title, content.headline, content.skinKey,
            content.getPreviewText(), content.getPreviewImage(), null, content.creationDate, content.modificationDate,
            content.numberOfViews, content.isRestricted, type, content.getMainKeyword(), content.getKeywords(), null, false)
    }
}
