package com.e_i.presse.view

import androidx.arch.core.util.Function
import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.AppExecutors
import com.e_i.presse.BaseApplication
import com.e_i.presse.SessionData
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockList
import com.e_i.presse.core.extensions._addMinutes
import com.e_i.presse.core.repository.ItemKeyedDataSourceBase
import com.e_i.presse.core.view.ItemKeyedPagedListViewModelBase
import com.e_i.presse.helpers.readlater.ReadLaterHelper
import com.e_i.presse.helpers.user.UserCapabilitiesHelper
import com.e_i.presse.repository.ScreenLayoutRepository
import com.e_i.presse.repository.content.ContentRepository
import com.e_i.presse.repository.content.`object`.ItemBase
import java.util.Date

/**
 * A screen made of keyword blocks, loaded a few blocks at a time. refresh loads it again when
 * forced, when the authentication changed or when it is older than getCacheDuration() minutes.
 * The analytics values come with the first blocks; the screen is tagged once they are there.
 */
@Suppress("UNCHECKED_CAST")
abstract class PagedContentListByBlockViewModelBase(
    @JvmField protected val contentRepository: ContentRepository,
    @JvmField protected val screenLayoutRepository: ScreenLayoutRepository,
    dataSourceBuilder: Function<Void, ItemKeyedDataSourceBase.Factory<KeywordBlockLayout, ItemBase, KeywordBlockList>?>,
    appExecutors: AppExecutors,
    readLaterHelper: ReadLaterHelper
) : ItemKeyedPagedListViewModelBase<KeywordBlockLayout, ItemBase, KeywordBlockList>(
    dataSourceBuilder as Function<Void, ItemKeyedDataSourceBase.Factory<KeywordBlockLayout, ItemBase, KeywordBlockList>>, appExecutors
) {

    private var lastAuthentication = SessionData.isUserAuthenticated()
    private var screenViewTagPending = false

    abstract fun createDataSource(): ItemKeyedDataSourceBase.Factory<KeywordBlockLayout, ItemBase, KeywordBlockList>?

    abstract fun getCacheDuration(): Int?

    abstract fun getScreenUrl(): String?

    abstract fun getPageUrl(): String?

    abstract fun tagScreenViewInternal()

    abstract fun tagContentOpening(content: ContentLight?)

    private val firstPage: KeywordBlockList?
        get() = initialLoadState.value?.peekContent()?.data as? KeywordBlockList

    val pianoAnalyticProperties: PianoAnalyticProperties?
        get() = firstPage?.pianoAnalyticProperties

    val dimensions: AnalyticsDimensions?
        get() = firstPage?.analyticsDimensions

    /** Loads the screen again when needed (see the class); true when it does. */
    fun refresh(force: Boolean): Boolean {
        val isUserAuthenticated = SessionData.isUserAuthenticated()
        val cacheDuration = getCacheDuration()
        val last = lastRefresh
        val expired = last == null || (cacheDuration != null && Date().after(last._addMinutes(cacheDuration)))
        if (force || expired || isUserAuthenticated != lastAuthentication) {
            lastAuthentication = isUserAuthenticated
            setDataSourceFactory { createDataSource() as ItemKeyedDataSourceBase.Factory<KeywordBlockLayout, ItemBase, KeywordBlockList> }
            return true
        }
        return false
    }

    /** Tags the screen now if its first blocks are loaded, else as soon as they are. */
    fun tagScreenView() {
        if (firstPage != null) {
            screenViewTagPending = false
            tagScreenViewInternal()
        } else {
            screenViewTagPending = true
        }
    }

    /** The first blocks have been shown: a screen tag asked for before them is sent now. */
    fun firstPageHasBeenLoaded() {
        if (screenViewTagPending) tagScreenView()
    }

    /** Gives the view model what it needs from the application; subclasses create it. */
    abstract class Factory(application: BaseApplication) : ViewModelProvider.NewInstanceFactory() {
        @JvmField protected val contentRepository: ContentRepository = application.contentRepository
        @JvmField protected val screenLayoutRepository: ScreenLayoutRepository = application.screenLayoutRepository
        @JvmField protected val appExecutors: AppExecutors = application.appExecutors
        @JvmField protected val readLaterHelper: ReadLaterHelper = application.readLaterHelper
        @JvmField protected val userCapabilitiesHelper: UserCapabilitiesHelper = application.userCapabilitiesHelper
    }
}
