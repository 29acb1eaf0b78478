/*
 * Supplies the paged content list for one multimedia keyword. Pages come from a
 * ContentsByKeywordDataSource.Factory built from menu.keyword and the current authentication flag.
 * Two paths build that factory with the same arguments: the lambda handed to the base class and
 * createDataSource. The keyword also serves as the screen URL and as the tag for list-page
 * analytics, and content openings go to the multimedia analytics helper. The constructor is
 * private, so instances come from the nested Factory, which takes the repositories, executors and
 * read-later helper from the application.
 */
package com.e_i.presse.view.multimedia

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.AppExecutors
import com.e_i.presse.BaseApplication
import com.e_i.presse.SessionData
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.ContentLightList
import com.e_i.presse.businessmodel.editorial.content.ContentType
import com.e_i.presse.businessmodel.navigation.ContentListNavigation
import com.e_i.presse.core.repository.PageKeyedDataSourceBase
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.readlater.ReadLaterHelper
import com.e_i.presse.repository.GlobalConfigurationRepository
import com.e_i.presse.repository.SkinRepository
import com.e_i.presse.repository.content.ContentRepository
import com.e_i.presse.repository.content.datasource.ContentsByKeywordDataSource
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.view.PagedContentListViewModelBase

class MultimediaFragmentViewModel private constructor(
    contentRepository: ContentRepository,
    val eventRepository: SkinRepository,
    globalConfigurationRepository: GlobalConfigurationRepository,
    val menu: ContentListNavigation,
    val appExecutors: AppExecutors,
    readLaterHelper: ReadLaterHelper) :
    PagedContentListViewModelBase(
        contentRepository, {
            /**
             * SessionData.isUserAuthenticated() is read each time this lambda runs, not when the
             * view model is constructed, so a rebuilt factory reflects a changed login state.
             */
            ContentsByKeywordDataSource.Factory(
                menu.keyword,
                SessionData.isUserAuthenticated(),
                false,
                false,
                false,
                null,
                contentRepository,
                eventRepository,
                appExecutors
            )
        }, appExecutors, readLaterHelper, globalConfigurationRepository
    ) {

    companion object {
        /**
         * Fixed cache duration handed to the base class through getCacheDuration.
         */
        private const val CACHE_IN_MINUTES = 15
    }

    override val screenUrl: String?
        get() = menu.keyword

    // Repeats the constructor lambda's arguments exactly, including a fresh read of the
    // authentication flag, so any argument change must be made in both places to keep the two
    // sources consistent.
    override fun createDataSource(): PageKeyedDataSourceBase.Factory<ItemBase, ContentLightList> {
        return ContentsByKeywordDataSource.Factory(
            menu.keyword,
            SessionData.isUserAuthenticated(),
            false,
            false,
            false,
            null,
            contentRepository,
            eventRepository,
            appExecutors
        )
    }

    override fun getCacheDuration(): Int {
        return CACHE_IN_MINUTES
    }

    override fun tagContentOpening(content: ContentLight?, contentType: ContentType) {
        // A null content is skipped, so no opening event is sent for it.
        if (content != null) {
            AnalyticsHelper.Multimedia.tagContentOpening(content.url, contentType)
        }
    }

    override fun callAnalyticsHelper(pageNumber: Int) {
        // pianoAnalyticProperties and dimensions come from the base class, and pageNumber is
        // passed through unchanged.
        AnalyticsHelper.tagContentListScreen(menu.keyword, pianoAnalyticProperties, dimensions, pageNumber)
    }

    // Each Factory is bound to one ContentListNavigation, so every view model it creates serves
    // that menu's keyword. The requested modelClass is ignored and the cast is unchecked, so
    // asking this factory for another ViewModel type fails with ClassCastException at the caller.
    class Factory(private val application: BaseApplication, private val menu: ContentListNavigation) :
        ViewModelProvider.NewInstanceFactory() {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return MultimediaFragmentViewModel(
                application.contentRepository,
                application.skinRepository,
                application.globalConfigurationRepository,
                menu,
                application.appExecutors,
                application.readLaterHelper
            ) as T
        }

    }

}
