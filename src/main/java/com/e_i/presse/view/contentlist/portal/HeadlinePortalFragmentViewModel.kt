/*
 * Feeds a paged portal list built by a data source factory that depends on the current portal menu
 * and on whether native ads are allowed. The view model follows the repository's selected home
 * layout. When that layout maps to a different MenuPortal, it swaps the menu and refreshes the
 * list, and it refreshes the kiosk promo on every emission. refreshLayouts loads the home layouts
 * once and reports through shouldDisplayOnBoarding whether onboarding is needed. The nested
 * Factory reads its dependencies and the initial menu from the application when the factory itself
 * is built.
 */
package com.e_i.presse.view.contentlist.portal

import androidx.arch.core.util.Function
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.e_i.presse.BaseApplication
import com.e_i.presse.SessionData
import com.e_i.presse.businessmodel.menu.MenuPortal
import com.e_i.presse.businessmodel.portal.Portal
import com.e_i.presse.core.AppExecutors
import com.e_i.presse.core.repository.ItemKeyedDataSourceBase
import com.e_i.presse.core.view.Event
import com.e_i.presse.helpers.analytics.AnalyticsHelper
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
import com.e_i.presse.repository.portal.datasource.HeadlinePortalDataSource
import com.e_i.presse.repository.portal.datasource.PortalDataSourceBase
import com.e_i.presse.repository.portal.items.PortalItemBase

/**
 * The constructor is private, so instances come from Factory; menu is a var because the
 * selected-home observer replaces it.
 */
class HeadlinePortalFragmentViewModel private constructor(
        private val portalRepository: PortalRepository,
        private val skinRepository: SkinRepository,
        private val globalConfigurationRepository: GlobalConfigurationRepository,
        contentRepository: ContentRepository,
        newspaperRepository: NewspaperRepository,
        screenLayoutRepository: ScreenLayoutRepository,
        favoriteEditionRepository: FavoriteEditionRepository,
        private val userCapabilitiesHelper: UserCapabilitiesHelper,
        private var menu: MenuPortal?,
        private val appExecutors: AppExecutors
) : PortalFragmentViewModelBase(
        globalConfigurationRepository,
        contentRepository,
        newspaperRepository,
        screenLayoutRepository,
        favoriteEditionRepository,
        userCapabilitiesHelper,
        Function<Void, ItemKeyedDataSourceBase.Factory<PortalDataSourceBase.PageData, PortalItemBase, Portal>> {
            /**
             * GAM ads need three things: ads must be shown for this user, the config switch must
             * not be explicitly false (a null config counts as on), and authorisation must
             * explicitly allow Google ads (a null authorisation counts as no).
             */
            val allowNativeGamAds = userCapabilitiesHelper.shouldAdsBeDisplayed() && globalConfigurationRepository.value?.nativeGamAdsSwitchOn != false && SessionData.getUserAuthorisation()?.isGoogleAdsAuthorised == true
            /**
             * Partner ads follow the same switch rule as GAM ads, but they need
             * AdPartnerHelper.isReady instead of Google authorisation.
             */
            val allowNativePartnerAds = userCapabilitiesHelper.shouldAdsBeDisplayed() && globalConfigurationRepository.value?.partnerAdsSwitchOn != false && AdPartnerHelper.isReady
            /**
             * Inside this superclass argument, menu names the constructor parameter, so this
             * lambda always sees the initial menu; the flags are fixed when the factory is built.
             */
            HeadlinePortalDataSource.Factory(portalRepository, skinRepository, allowNativeGamAds, allowNativePartnerAds, SessionData.isUserAuthenticated(), userCapabilitiesHelper.handleAsSubscriber(), menu, appExecutors)
        },
        appExecutors
) {

    override val kioskPromoMode: KioskPromoHelper.Mode = KioskPromoHelper.Mode.USER

    init {
        // MediatorLiveData runs this callback only while pagedListLiveData has active observers; a
        // null layout leaves the menu unchanged but still refreshes the promo.
        pagedListLiveData.addSource(screenLayoutRepository.selectedHome) { homeLayout ->
            if (homeLayout != null) {
                val newMenu = MenuPortal.newInstanceWithPortalKey(homeLayout.key)
                // Comparing with equals means a re-emission of the same home does not reload the
                // list.
                if (newMenu != this@HeadlinePortalFragmentViewModel.menu) {
                    this@HeadlinePortalFragmentViewModel.menu = newMenu
                    this@HeadlinePortalFragmentViewModel.refresh(true)
                }
            }
            this@HeadlinePortalFragmentViewModel.refreshKioskPromo()
        }
    }

    // Initializers and init blocks run in text order, so this property is still unset while init
    // runs; init only registers a callback, which executes later.
    val shouldDisplayOnBoarding : MediatorLiveData<Event<Boolean>> = MediatorLiveData()

    // Unlike the constructor lambda, this reads the menu property when invoked, so it picks up a
    // menu swapped in by the selected-home observer.
    override val dataSourceBuilder: Function<Void, ItemKeyedDataSourceBase.Factory<PortalDataSourceBase.PageData, PortalItemBase, Portal>> get() {
        return Function {
            val allowNativeGamAds = userCapabilitiesHelper.shouldAdsBeDisplayed() && globalConfigurationRepository.value?.nativeGamAdsSwitchOn != false && SessionData.getUserAuthorisation()?.isGoogleAdsAuthorised == true
            val allowNativePartnerAds = userCapabilitiesHelper.shouldAdsBeDisplayed() && globalConfigurationRepository.value?.partnerAdsSwitchOn != false && AdPartnerHelper.isReady
            HeadlinePortalDataSource.Factory(portalRepository, skinRepository, allowNativeGamAds, allowNativePartnerAds, SessionData.isUserAuthenticated(), userCapabilitiesHelper.handleAsSubscriber(), menu, appExecutors)
        }
    }

    override fun onCleared() {
        // This undoes the addSource made in init before the base class clears its own state.
        pagedListLiveData.removeSource(this.screenLayoutRepository.selectedHome)
        super.onCleared()
    }

    // Each field is read once, when the factory is built; menu is null if no home is selected at
    // that moment.
    class Factory(application: BaseApplication) : ViewModelProvider.NewInstanceFactory() {
        private val portalRepository: PortalRepository = application.portalRepository
        private val skinRepository: SkinRepository = application.skinRepository
        private val globalConfigurationRepository: GlobalConfigurationRepository = application.globalConfigurationRepository
        private val contentRepository: ContentRepository = application.contentRepository
        private val newspaperRepository: NewspaperRepository = application.newsPaperRepository
        private val screenLayoutRepository: ScreenLayoutRepository = application.screenLayoutRepository
        private val favoriteEditionRepository: FavoriteEditionRepository = application.favoriteEditionRepository
        private val userCapabilitiesHelper: UserCapabilitiesHelper = application.userCapabilitiesHelper
        private val menu: MenuPortal? = screenLayoutRepository.selectedHomeValue?.let { MenuPortal.newInstanceWithPortalKey(it.key) }
        private val appExecutors: AppExecutors = application.appExecutors


        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Every call builds a new view model from the captured dependencies and casts it
            // unchecked to T.
            return HeadlinePortalFragmentViewModel(portalRepository, skinRepository, globalConfigurationRepository, contentRepository, newspaperRepository, screenLayoutRepository, favoriteEditionRepository, userCapabilitiesHelper, menu, appExecutors) as T
        }
    }

    // Each call registers a fresh getHomes LiveData. Only a final, successful, non-empty result
    // posts an event. Example: homes [A, B] with B selected gives index 1, re-stores B and posts
    // false. If C is selected, the index is -1 and it posts true. A failure or an empty list posts
    // nothing.
    fun refreshLayouts() {
        val homesLiveData = this.screenLayoutRepository.getHomes()

        this.shouldDisplayOnBoarding.addSource(homesLiveData) {
            homesLiveData.run {
                when {
                    // Non-final (in-progress) emissions fall through, and the source stays
                    // registered until a final one arrives.
                    it != null && it.isFinal -> {
                        // The source is removed first so that later emissions from this LiveData
                        // cannot post a second event.
                        this@HeadlinePortalFragmentViewModel.shouldDisplayOnBoarding.removeSource(homesLiveData)

                        if (it.isSuccess) {
                            it.data?.run {
                                if (this.isNotEmpty()) {
                                    val currentSelectedValue = this@HeadlinePortalFragmentViewModel.screenLayoutRepository.selectedHomeValue
                                    val currentSelectedIndex = this.indexOf(currentSelectedValue)

                                    if (currentSelectedValue == null || currentSelectedIndex < 0) {
                                        // postValue allows this to run from any thread; observers
                                        // receive the event on the main thread.
                                        this@HeadlinePortalFragmentViewModel.shouldDisplayOnBoarding.postValue(Event(true))
                                    } else {
                                        // This replaces the stored selection with the equal
                                        // element taken from the freshly loaded list.
                                        this@HeadlinePortalFragmentViewModel.screenLayoutRepository.setSelectedHome(this[currentSelectedIndex])
                                        this@HeadlinePortalFragmentViewModel.shouldDisplayOnBoarding.postValue(Event(false))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // The tag uses the portal URL as its source, so nothing is tagged while the specification or
    // its URL is null.
    fun tagDisplayOfPinnedContent(contentTitle : String, url : String) {
        this.portalSpecification?.url?.let { source ->
            AnalyticsHelper.ContentList.tagDisplayOfPinnedContent(contentTitle, url, source, portalSpecification?.pianoAnalyticProperties)
        }
    }

    // Like the display tag, this is skipped when the portal specification has no URL.
    fun tagPinnedContentOpening(contentTitle : String, url : String) {
        this.portalSpecification?.url?.let { source ->
            AnalyticsHelper.ContentList.tagClickOnPinnedContent(contentTitle, url, source, portalSpecification?.pianoAnalyticProperties)
        }
    }
}
