/*
 * Keeps a paged list of contents and decides when to rebuild it. refreshContents compares the time
 * since the last rebuild with getCacheDuration(), and the authentication state with the one seen
 * last. On a rebuild it hands createDataSource to the base class. The first page, read from the
 * initial load state, supplies the analytics values that the read-later tag and subclasses use.
 */
package com.e_i.presse.view

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.e_i.presse.ApplicationData
import com.e_i.presse.AppExecutors
import com.e_i.presse.SessionData
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.ContentLightList
import com.e_i.presse.businessmodel.editorial.content.ContentType
import com.e_i.presse.core.extensions._addMinutes
import com.e_i.presse.core.repository.PageKeyedDataSourceBase
import com.e_i.presse.core.view.PageKeyedPagedListViewModelBase
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.readlater.ReadLaterHelper
import com.e_i.presse.repository.GlobalConfigurationRepository
import com.e_i.presse.repository.content.ContentRepository
import com.e_i.presse.repository.content.`object`.ItemBase
import java.util.Date

/**
 * A paged list of contents (one page of the server's list per page). The contents are loaded
 * again when the user pulls, when the authentication changed or when the list is older than
 * getCacheDuration() minutes (never, when null). The analytics values come with the first page.
 */
abstract class PagedContentListViewModelBase(
    @JvmField protected val contentRepository: ContentRepository,
    dataSourceBuilder: Function<Void, PageKeyedDataSourceBase.Factory<ItemBase, ContentLightList>>,
    appExecutors: AppExecutors,
    readLaterHelper: ReadLaterHelper,
    globalConfigurationRepository: GlobalConfigurationRepository
) : PageKeyedPagedListViewModelBase<ItemBase, ContentLightList>(dataSourceBuilder, appExecutors) {

    /**
     * Set when the view model is made, so the first expiry counts from creation, not from the end
     * of the first load.
     */
    private var lastRefresh = Date()
    /**
     * The authentication state of the last rebuild; a change in either direction makes
     * refreshContents rebuild even inside the cache duration.
     */
    private var lastAuthentication = SessionData.isUserAuthenticated()

    /**
     * Sent with the read-later tag as the screen the click happened on.
     */
    abstract val screenUrl: String?

    abstract fun getCacheDuration(): Int?

    abstract fun createDataSource(): PageKeyedDataSourceBase.Factory<ItemBase, ContentLightList>

    abstract fun callAnalyticsHelper(pageNumber: Int)

    abstract fun tagContentOpening(content: ContentLight?, contentType: ContentType)

    override fun getPageSize() = ApplicationData.getNumberOfContentsPerPage()

    val pagedList: LiveData<PagedList<ItemBase>>
        get() = pagedListLiveData

    /** The first page, once loaded. */
    private val firstPage: ContentLightList?
        get() = initialLoadState.value?.peekContent()?.data as? ContentLightList

    /**
     * Null until the first page is there; firstPage reads the initial load state with peekContent,
     * so reading it does not consume the event.
     */
    val pianoAnalyticProperties: PianoAnalyticProperties?
        get() = firstPage?.pianoAnalyticProperties

    val dimensions: AnalyticsDimensions?
        get() = firstPage?.analyticsDimensions

    /** Loads the list again when needed (see the class); true when it does. */
    fun refreshContents(isUserAuthenticated: Boolean, fromScrollGesture: Boolean): Boolean {
        val cacheDuration = getCacheDuration()
        // Example: with a duration of 15 and a last rebuild at 10:00, Date() at 10:16 is after
        // 10:15, so the list has expired; at 10:15 exactly it has not.
        val expired = cacheDuration != null && Date().after(lastRefresh._addMinutes(cacheDuration))
        if (fromScrollGesture || expired || isUserAuthenticated != lastAuthentication) {
            // Both marks are reset on every rebuild, a pull included, so the next expiry counts
            // from this one.
            lastRefresh = Date()
            lastAuthentication = isUserAuthenticated
            // A lambda is given, so each rebuild gets a new factory from createDataSource.
            setDataSourceFactory { createDataSource() }
            return true
        }
        return false
    }

    fun tagMultimediaScreenView(pageNumber: Int) = callAnalyticsHelper(pageNumber)

    /**
     * pianoAnalyticProperties is null while the first page has not loaded, and the tag is then
     * sent without it.
     */
    fun tagClickOnReadLaterButton(content: ContentLight, isAdded: Boolean) =
        AnalyticsHelper.tagClickOnReadLaterInContentList(content.title, content.url, isAdded, screenUrl, pianoAnalyticProperties)
}
