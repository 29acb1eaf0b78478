/*
 * Supplies a paged, block-based themed list for one menu entry by building
 * ThemedScreenLayoutDataSource factories from the menu's themed layout, and sends analytics for
 * screen views, content openings and obituary openings. The base class receives a factory builder
 * in its constructor and can also call createDataSource. Both build the same kind of factory, and
 * both yield null when menu is null, in which case every tagging method does nothing. Page size, a
 * 15-minute cache and the menu URL are exposed through the base class's getters.
 */
package com.e_i.presse.view.contentlist.byblock.themedscreen

import androidx.lifecycle.ViewModel

import com.e_i.presse.AppExecutors
import com.e_i.presse.ApplicationData
import com.e_i.presse.BaseApplication
import com.e_i.presse.SessionData
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockList
import com.e_i.presse.businessmodel.menu.MenuListByBlock
import com.e_i.presse.core.repository.ItemKeyedDataSourceBase
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.readlater.ReadLaterHelper
import com.e_i.presse.helpers.user.UserCapabilitiesHelper
import com.e_i.presse.repository.GlobalConfigurationRepository
import com.e_i.presse.repository.ScreenLayoutRepository
import com.e_i.presse.repository.SkinRepository
import com.e_i.presse.repository.content.ContentRepository
import com.e_i.presse.repository.content.datasource.ThemedScreenLayoutDataSource
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.view.PagedContentListByBlockViewModelBase

/**
 * The view model used in the themed screen fragment
 */
open class ThemedScreenFragmentViewModel(
    contentRepository: ContentRepository, screenLayoutRepository: ScreenLayoutRepository,
    globalConfigurationRepository: GlobalConfigurationRepository, private val menu: MenuListByBlock?,
    private val appExecutors: AppExecutors, private val eventRepository: SkinRepository,
    readLaterHelper: ReadLaterHelper, private val userCapabilitiesHelper: UserCapabilitiesHelper
) : PagedContentListByBlockViewModelBase(
    contentRepository, screenLayoutRepository,
    { _ -> menu?.let { navItem ->
        ThemedScreenLayoutDataSource.Factory(
            navItem.themedScreenLayout, contentRepository, eventRepository, SessionData.getAdSpacing(),
            SessionData.isUserAuthenticated(), true,
            userCapabilitiesHelper.shouldAdsBeDisplayed() &&
                    (if (globalConfigurationRepository.value != null) globalConfigurationRepository.value!!.nativeGamAdsSwitchOn else true) &&
                    SessionData.getUserAuthorisation() != null &&
                    SessionData.getUserAuthorisation().isGoogleAdsAuthorised, appExecutors
        ) } },
    appExecutors, readLaterHelper
) {

    private val CACHE_IN_MINUTES = 15

    // Read once at construction; a missing configuration counts as switched on.
    private val isGAMSDKEnabledInConf =
        if (globalConfigurationRepository.value != null) globalConfigurationRepository.value!!.nativeGamAdsSwitchOn else true

    override fun createDataSource(): ItemKeyedDataSourceBase.Factory<KeywordBlockLayout, ItemBase, KeywordBlockList>? {
        return menu?.let {
            // Native ads are requested only if the user should see ads, the GAM switch is on, an
            // authorisation exists and it allows Google ads; for example, with no configuration
            // loaded and an authorised user the flag is true. Unlike the constructor's builder,
            // this uses the switch value captured at construction rather than reading the
            // configuration at call time.
            ThemedScreenLayoutDataSource.Factory(
            it.themedScreenLayout, contentRepository, eventRepository, SessionData.getAdSpacing(),
            SessionData.isUserAuthenticated(), true,
            userCapabilitiesHelper.shouldAdsBeDisplayed() && isGAMSDKEnabledInConf &&
                    SessionData.getUserAuthorisation() != null &&
                    SessionData.getUserAuthorisation().isGoogleAdsAuthorised, appExecutors
        ) } }

    open class Factory(private val menu: MenuListByBlock?, application: BaseApplication) :
        PagedContentListByBlockViewModelBase.Factory(application) {

        private val globalConfigurationRepository = application.globalConfigurationRepository
        private val eventRepository = application.skinRepository

        /**
         * Always returns a ThemedScreenFragmentViewModel cast to T, whatever modelClass is; the
         * repositories and helpers other than configuration and skin come from the base factory.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            ThemedScreenFragmentViewModel(
                contentRepository, screenLayoutRepository, globalConfigurationRepository,
                menu, appExecutors, eventRepository, readLaterHelper, userCapabilitiesHelper) as T
    }

    fun tagLibraMemoriaOpening() {
        menu?.let {
            AnalyticsHelper.External.tagOpenLibraObituariesFromThemedScreen(it.url)
        }
    }

    override fun tagScreenViewInternal() {
        menu?.let {
            AnalyticsHelper.ContentList.tagThemedScreenView(it.url, pianoAnalyticProperties, dimensions)
        }
    }

    override fun tagContentOpening(content: ContentLight?) {
        // Nothing is tagged when content or menu is null; the tag uses the menu title rather than
        // its URL.
        content?.also {
            menu?.let { navItem ->
                AnalyticsHelper.ContentList.tagContentOpening(
                    navItem.title, it.url, false, false
                )
            }
        }
    }

    // Screen URL and page URL are both the menu URL, and both are null when there is no menu.
    override fun getPageSize() = ApplicationData.getNumberOfContentsPerPage()
    override fun getCacheDuration() = CACHE_IN_MINUTES
    override fun getScreenUrl() = menu?.url
    override fun getPageUrl() = menu?.url
}
