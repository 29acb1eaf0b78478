/*
 * Supplies the parent list view model with a data source factory chosen by the menu's subtype, and
 * routes analytics and screen URLs through the same subtype check. The lambda passed to the parent
 * computes ad flags from user capabilities, global configuration switches and session
 * authorisation. It then builds a keyword-based source for MenuListContent, a type-based source
 * for MenuLastContent, or null for any other or absent menu. trackingProperties is mutable state
 * that callAnalyticsHelper consumes.
 */
package com.e_i.presse.view.contentlist

import com.e_i.presse.AppExecutors
import com.e_i.presse.SessionData
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.ContentType
import com.e_i.presse.businessmodel.menu.MenuBase
import com.e_i.presse.businessmodel.menu.MenuLastContent
import com.e_i.presse.businessmodel.menu.MenuListContent
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.nativeads.adpartner.AdPartnerHelper
import com.e_i.presse.helpers.readlater.ReadLaterHelper
import com.e_i.presse.helpers.user.UserCapabilitiesHelper
import com.e_i.presse.repository.GlobalConfigurationRepository
import com.e_i.presse.repository.ScreenLayoutRepository
import com.e_i.presse.repository.SkinRepository
import com.e_i.presse.repository.content.ContentRepository
import com.e_i.presse.repository.content.datasource.ContentsByKeywordDataSource
import com.e_i.presse.repository.content.datasource.ContentsByTypeDataSource
import com.e_i.presse.utils.MenuParserUtils

/**
 * This class implements generic code for ViewModels that are used for
 * displaying a list of contents for a [MenuListContent] or [MenuLastContent]
 */
abstract class ContentListWithMenuFragmentViewModelBase (
        contentRepository: ContentRepository,
        screenLayoutRepository: ScreenLayoutRepository,
        globalConfigurationRepository: GlobalConfigurationRepository,
        skinRepository: SkinRepository,
        appExecutors: AppExecutors,
        readLaterHelper: ReadLaterHelper,
    userCapabilitiesHelper: UserCapabilitiesHelper,
    /** If these tracking properties are not null,
     * they are used for the next analytics screen tag, then cleared */
    var trackingProperties: Map<String, String>?,
        val menu: MenuBase?,
        withFolder: Boolean = true,
        candidateKeyword: String? = null,
        forceNoAds: Boolean = false
    ) :  ContentListFragmentViewModelBase (
    contentRepository, screenLayoutRepository, globalConfigurationRepository,
    appExecutors, readLaterHelper, userCapabilitiesHelper,
    { _ ->
        // Switches only restrict ads once a global configuration is loaded
        val displayAds = userCapabilitiesHelper.shouldAdsBeDisplayed()
                && (globalConfigurationRepository.value == null || globalConfigurationRepository.value?.nativeGamAdsSwitchOn == true)
                && SessionData.getUserAuthorisation() != null && SessionData.getUserAuthorisation().isGoogleAdsAuthorised
        /**
         * Partner ads skip the Google authorisation check but also need AdPartnerHelper to be
         * ready. For example, ads allowed for the user, no configuration loaded yet and the helper
         * ready gives true.
         */
        val displayAdPartners: Boolean = (userCapabilitiesHelper.shouldAdsBeDisplayed()
                && (globalConfigurationRepository.value == null || globalConfigurationRepository.value?.partnerAdsSwitchOn == true))
                && AdPartnerHelper.isReady()
        /**
         * A null menu makes the lambda return null, so no data source factory is produced.
         */
        menu?.let {
            when (menu) {
                is MenuListContent -> {
                    // Google ads are requested here only when forceNoAds is false and displayAds
                    // holds; no partner ad flag is passed to this factory.
                    ContentsByKeywordDataSource.Factory(menu.keyword,
                        SessionData.isUserAuthenticated(),
                        forceNoAds.not() && displayAds, withFolder, true,
                        SessionData.getAdSpacing(), contentRepository,
                        skinRepository, appExecutors)
                }
                is MenuLastContent -> {
                    // The menu filter is turned into a content-type string, and this factory takes
                    // both the Google and the partner ad flags.
                    ContentsByTypeDataSource.Factory(
                        MenuParserUtils.getStringForContentTypeFilter(menu.filter),
                        menu.keyword,
                        withFolder,
                        SessionData.isUserAuthenticated(),
                        displayAds,
                        displayAdPartners,
                        SessionData.getAdSpacing(), contentRepository, skinRepository,
                        appExecutors)
                }
                else -> null
            }
        }
    }
) {
    override fun callAnalyticsHelper(pageNumber: Int) {
        menu?.let {
            if (menu is MenuListContent) {
                // Only the keyword list tag receives the page number.
                AnalyticsHelper.tagContentListScreen(menu.keyword, pianoAnalyticProperties, dimensions, pageNumber, trackingProperties)
            } else if (menu is MenuLastContent) {
                AnalyticsHelper.tagLastContentListScreen(menu.filter,
                    menu.keyword, pianoAnalyticProperties, dimensions, trackingProperties)
            }
            // Clearing happens for any non-null menu, even one of neither subtype; with a null
            // menu the properties are kept for a later call.
            trackingProperties = null
        }
    }

    // The page URL is the same value as the screen URL.
    override fun getPageUrl(): String? {
        return getScreenUrl()
    }

    override fun getScreenUrl(): String? {
        // Either subtype yields its keyword; any other menu type, or no menu, gives null.
        return if (menu is MenuListContent) {
            menu.keyword
        } else if (menu is MenuLastContent) {
            menu.keyword
        } else {
            null
        }
    }

    override fun tagContentOpening(content: ContentLight?, contentType: ContentType?) {
        menu?.let {
            content?.let {
                // Nothing is tagged when the menu or the content is null, and the tag uses the
                // menu title rather than its keyword.
                AnalyticsHelper.ContentList.tagContentOpening(menu.title, content.url, false, false)
            }
        }
    }

    override fun tagLibraMemoriaOpening() {
        menu?.let {
            // Both subtypes report their keyword the same way; other menu types tag nothing.
            if (menu is MenuListContent) AnalyticsHelper.External.tagOpenLibraObituariesFromList(menu.keyword)
            else if (menu is MenuLastContent) AnalyticsHelper.External.tagOpenLibraObituariesFromList(menu.keyword)
        }
    }
}
