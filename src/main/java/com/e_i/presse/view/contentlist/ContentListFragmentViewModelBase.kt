/*
 * Holds a paged list of items whose data source factory comes from factoryCreator, and decides
 * when that list must be rebuilt. refresh compares the current authentication state and the
 * current time with the ones stored at the last rebuild. When it rebuilds, it clears the tagged
 * pages and hands factoryCreator to setDataSourceFactory again. The data of the initial load, read
 * from initialLoadState, supplies the title, skin key and analytics values exposed here. tagPage
 * forwards to callAnalyticsHelper, which subclasses implement, at most once per page number
 * between two rebuilds.
 */
package com.e_i.presse.view.contentlist

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.paging.PagedList
import com.e_i.presse.AppExecutors
import com.e_i.presse.ApplicationData
import com.e_i.presse.SessionData
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.ContentLightList
import com.e_i.presse.businessmodel.editorial.content.ContentType
import com.e_i.presse.businessmodel.editorial.layout.ScreenLayout
import com.e_i.presse.core.extensions._addMinutes
import com.e_i.presse.core.repository.PageKeyedDataSourceBase
import com.e_i.presse.core.view.PageKeyedPagedListViewModelBase
import com.e_i.presse.helpers.readlater.ReadLaterHelper
import com.e_i.presse.helpers.user.UserCapabilitiesHelper
import com.e_i.presse.repository.GlobalConfigurationRepository
import com.e_i.presse.repository.ScreenLayoutRepository
import com.e_i.presse.repository.content.ContentRepository
import com.e_i.presse.repository.content.`object`.ItemBase
import java.util.Date

/**
 * A paged content list built by factoryCreator (no list when it gives null). The list is loaded
 * again when forced, when the authentication changed or after 15 minutes. Title, skin and
 * analytics values come with the first page; each further page is tagged once.
 */
@Suppress("UNCHECKED_CAST")
abstract class ContentListFragmentViewModelBase(
    @JvmField protected val contentRepository: ContentRepository,
    @JvmField protected val screenLayoutRepository: ScreenLayoutRepository,
    globalConfigurationRepository: GlobalConfigurationRepository,
    appExecutors: AppExecutors,
    readLaterHelper: ReadLaterHelper,
    userCapabilitiesHelper: UserCapabilitiesHelper,
    private val factoryCreator: Function<Void?, PageKeyedDataSourceBase.Factory<ItemBase, *>?>
) : PageKeyedPagedListViewModelBase<ItemBase, Any>(
    factoryCreator as Function<Void, PageKeyedDataSourceBase.Factory<ItemBase, Any>>, appExecutors
) {

    companion object {
        /**
         * Age in minutes after which refresh rebuilds the list even when it is not forced and the
         * authentication has not changed.
         */
        private const val CACHE_IN_MINUTES = 15
    }

    /**
     * Time of the last rebuild; it starts at construction, so the first window counts from there.
     */
    private var lastRefresh = Date()
    /**
     * Authentication state seen at the last rebuild; refresh compares it with the current one to
     * detect a login or a logout.
     */
    private var lastAuthentication = SessionData.isUserAuthenticated()
    /**
     * Page numbers already tagged since the last rebuild; refresh clears it so that a reloaded
     * list is tagged again.
     */
    private val taggedPages = HashSet<Int>()

    /**
     * Called by tagPage only for a page number not yet tagged since the last rebuild.
     */
    abstract fun callAnalyticsHelper(pageNumber: Int)

    abstract fun getPageUrl(): String?

    abstract fun getScreenUrl(): String?

    abstract fun tagContentOpening(content: ContentLight?, contentType: ContentType?)

    abstract fun tagLibraMemoriaOpening()

    /**
     * The number of items loaded per page comes from the application's configuration.
     */
    override fun getPageSize() = ApplicationData.getNumberOfContentsPerPage()

    val pagedList: LiveData<PagedList<ItemBase>>
        get() = pagedListLiveData

    /**
     * Null before the initial load has a value, or when its data is not a ContentLightList; the
     * analytics properties, dimensions and skin key below are then null too.
     */
    private val firstPage: ContentLightList?
        get() = initialLoadState.value?.peekContent()?.data as? ContentLightList

    val pianoAnalyticProperties: PianoAnalyticProperties?
        get() = firstPage?.pianoAnalyticProperties

    val dimensions: AnalyticsDimensions?
        get() = firstPage?.analyticsDimensions

    /** The list's title, once its first page is loaded. */
    val titleLiveData: LiveData<String?> = initialLoadState.map { (it.peekContent().data as? ContentLightList)?.title }

    val skinKey: String?
        get() = firstPage?.skinKey

    /** The user's My News page. */
    val selectedContentBlock: LiveData<ScreenLayout?>
        get() = screenLayoutRepository.getUserCustomPage()

    fun setSelectedScreenLayout(screenLayout: ScreenLayout) = screenLayoutRepository.setUserCustomPage(screenLayout)

    /** Loads the list again when needed (see the class); true when it does. */
    fun refresh(force: Boolean): Boolean {
        val isUserAuthenticated = SessionData.isUserAuthenticated()
        // With lastRefresh at 10:00, an unforced call at 10:14 with the same authentication
        // returns false, and a call at 10:16 rebuilds; after is strict, so exactly 10:15 does not
        // rebuild yet.
        if (force || isUserAuthenticated != lastAuthentication || Date().after(lastRefresh._addMinutes(CACHE_IN_MINUTES))) {
            // The stored time and state are updated first, so the next call measures its window
            // from this rebuild.
            lastRefresh = Date()
            lastAuthentication = isUserAuthenticated
            taggedPages.clear()
            // Handing factoryCreator back to setDataSourceFactory is how this class asks for a new
            // list; the cast gives it the Void and Any types the base class takes.
            setDataSourceFactory(factoryCreator as Function<Void, PageKeyedDataSourceBase.Factory<ItemBase, Any>>)
            return true
        }
        return false
    }

    /** Tags the page pageNumber the first time it is shown. */
    fun tagPage(pageNumber: Int) {
        // HashSet.add returns false for a number already present, so showing a page again does not
        // tag it a second time.
        if (taggedPages.add(pageNumber)) callAnalyticsHelper(pageNumber)
    }
}
