/*
 * Backs a portal content list: it hands its base class a lambda that builds a
 * PortalDataSource.Factory, deciding at that moment whether Google and partner ads may be mixed
 * into the content. For MenuListContent menus it also watches the user's custom page and publishes
 * whether the menu's keyword is already one of its blocks. Screen tagging picks a paginated
 * variant for later pages. The nested Factory takes every dependency from BaseApplication.
 */
package com.e_i.presse.view.contentlist.portal

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.BaseApplication
import com.e_i.presse.SessionData
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout
import com.e_i.presse.businessmodel.editorial.layout.ScreenLayout
import com.e_i.presse.businessmodel.menu.MenuBase
import com.e_i.presse.businessmodel.menu.MenuListContent
import com.e_i.presse.core.AppExecutors
import com.e_i.presse.helpers.kiosk.KioskPromoHelper
import com.e_i.presse.helpers.nativeads.adpartner.AdPartnerHelper
import com.e_i.presse.helpers.user.UserCapabilitiesHelper
import com.e_i.presse.repository.FavoriteEditionRepository
import com.e_i.presse.repository.GlobalConfigurationRepository
import com.e_i.presse.repository.NewspaperRepository
import com.e_i.presse.repository.ScreenLayoutRepository
import com.e_i.presse.repository.SkinRepository
import com.e_i.presse.repository.content.ContentRepository
import com.e_i.presse.repository.portal.PortalRepository
import com.e_i.presse.repository.portal.datasource.PortalDataSource

class PortalFragmentViewModel private constructor(
    portalRepository: PortalRepository,
    skinRepository: SkinRepository,
    globalConfigurationRepository: GlobalConfigurationRepository,
    contentRepository: ContentRepository,
    newspaperRepository: NewspaperRepository,
    screenLayoutRepository: ScreenLayoutRepository,
    favoriteEditionRepository: FavoriteEditionRepository,
    userCapabilitiesHelper : UserCapabilitiesHelper,
    val menu: MenuBase?,
    appExecutors: AppExecutors
) :
    PortalFragmentViewModelBase(
        globalConfigurationRepository,
        contentRepository,
        newspaperRepository,
        screenLayoutRepository,
        favoriteEditionRepository,
        userCapabilitiesHelper,
        { _ ->
            // Google ads are only displayed if the user is authorised to see them.
            // Is GAM enabled in general ?
            val canGetGoogleAds = if (userCapabilitiesHelper.shouldAdsBeDisplayed()) {
                // A null configuration does not block ads; only a loaded configuration with the
                // native GAM switch off does. With no configuration yet and an authorised user,
                // the result is true.
                val gClientRepository = globalConfigurationRepository.value
                if (gClientRepository != null && !gClientRepository.nativeGamAdsSwitchOn) {
                    false
                } else {
                    // With no authorisation in the session, the elvis below yields false.
                    val userAuthorisation = SessionData.getUserAuthorisation()

                    userAuthorisation?.isGoogleAdsAuthorised ?: false
                }
            } else {
                false
            }

            val canGetPartnerAds = if (userCapabilitiesHelper.shouldAdsBeDisplayed()) {
                val gClientRepository = globalConfigurationRepository.value
                if (gClientRepository != null && !gClientRepository.partnerAdsSwitchOn) {
                    false
                } else {
                    // With the partner switch on or no configuration loaded, partner ads still
                    // need the helper to report ready.
                    AdPartnerHelper.isReady()
                }
            } else {
                false
            }
            /**
             * The flags and the authentication and subscriber state are read each time this lambda
             * runs, so each factory carries a snapshot of them.
             */
            PortalDataSource.Factory(
                portalRepository,
                skinRepository,
                canGetGoogleAds,
                canGetPartnerAds,
                SessionData.isUserAuthenticated(),
                userCapabilitiesHelper.handleAsSubscriber(),
                menu,
                appExecutors
            )
        },
        appExecutors
    ) {

    // Gets a source only for MenuListContent menus; for other menus it never emits.
    private val addedToMyNews = MediatorLiveData<Boolean>()
    // Last custom page seen by the observer below; null until it emits.
    var myNewsPage: ScreenLayout? = null

    override val kioskPromoMode = KioskPromoHelper.Mode.CONTEXT

    init {
        if (menu is MenuListContent) {
            // Re-evaluated on every emission of the custom page.
            addedToMyNews.addSource(screenLayoutRepository.getUserCustomPage()){
                myNewsPage=it
                it?.blocks?.let { blocks ->
                    for (block in blocks) {
                        if (block is KeywordBlockLayout) {
                            // The first keyword block whose relative URL equals the menu keyword
                            // posts true, and the labelled return skips the false below. A null
                            // page, null blocks or no match all end in false.
                            if (block.relativeUrl == menu.keyword) {
                                // postValue delivers on the main thread later, so a reader right
                                // after this line may still see the old value.
                                isAddedToMyNews().postValue(true)
                                return@addSource
                            }
                        }
                    }
                }
                isAddedToMyNews().postValue(false)
            }
        }
    }

    override fun tagScreen(){
        tagCurrentScreen()
    }

    fun tagCurrentScreen(){
        // A target page of 3 is tagged as paginated page 3. Page 1, page 0 and menus that are not
        // MenuListContent use the default tagging.
        if(menu is MenuListContent && menu.targetPage > 1) {
            super.tagPaginatedPortalScreen(menu.targetPage)
        }else{
            super.tagScreen()
        }
    }

    fun isAddedToMyNews(): MediatorLiveData<Boolean> {
        return addedToMyNews
    }

    // The page is only handed to the repository. The flag above changes only if the repository
    // re-emits the custom page.
    fun setNewMyNewsPage(screenLayout:ScreenLayout) {
        screenLayoutRepository.setUserCustomPage(screenLayout)
    }

    // The repositories are read from the application once, when this factory is constructed.
    class Factory(private val menu: MenuBase?, application: BaseApplication) :
        ViewModelProvider.NewInstanceFactory() {

        private val portalRepository = application.portalRepository
        private val skinRepository = application.skinRepository
        private val globalConfigurationRepository = application.globalConfigurationRepository
        private val contentRepository = application.contentRepository
        private val newspaperRepository = application.newsPaperRepository
        private val screenLayoutRepository = application.screenLayoutRepository
        private val favoriteEditionRepository = application.favoriteEditionRepository
        private val userCapabilitiesHelper = application.userCapabilitiesHelper

        private val appExecutors = application.appExecutors

        /**
         * Whatever class is requested, this builds a PortalFragmentViewModel and casts it to T.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return PortalFragmentViewModel(
                portalRepository,
                skinRepository,
                globalConfigurationRepository,
                contentRepository,
                newspaperRepository,
                screenLayoutRepository,
                favoriteEditionRepository,
                userCapabilitiesHelper,
                menu,
                appExecutors
            ) as T
        }
    }

}
