/*
 * Supplies the home tabs screen with the horizontal menu, the selected front page, the current
 * user and whether to show the subscribe button, and tags the screen's clicks and swipes. The menu
 * is a mediator fed by one repository source at a time: refreshMenu swaps the previous source for
 * the current one and forwards each of its values unchanged. The front page and user LiveData come
 * straight from the repositories. lastPosition is plain state that the view reads and writes to
 * remember which tab is shown.
 */
package com.e_i.presse.view.horizontalmenu

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.map
import com.e_i.presse.BaseApplication
import com.e_i.presse.businessmodel.editorial.layout.HomeLayout
import com.e_i.presse.businessmodel.menu.MenuBase
import com.e_i.presse.businessmodel.user.User
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.user.UserCapabilitiesHelper
import com.e_i.presse.repository.MenuRepository
import com.e_i.presse.repository.ScreenLayoutRepository
import com.e_i.presse.repository.UserRepository

/**
 * The home tabs: the server's horizontal menu, the chosen front page, the user (account button)
 * and whether to offer the subscription; lastPosition is the tab shown.
 */
class MenuContentFragmentViewModel(
    private val menuRepository: MenuRepository,
    screenLayoutRepository: ScreenLayoutRepository,
    private val userRepository: UserRepository,
    private val userCapabilitiesHelper: UserCapabilitiesHelper
) : ViewModel() {

    /**
     * A plain field, not a LiveData; it survives configuration changes only because the view model
     * does.
     */
    var lastPosition = 0

    /**
     * Has no value until refreshMenu is first called.
     */
    val menu = MediatorLiveData<ResourceBase<List<MenuBase>>>()

    val selectedHomeLiveData: LiveData<HomeLayout?> = screenLayoutRepository.selectedHome

    val currentUserLiveData: LiveData<User?> = userRepository.currentUser

    val currentUserValue: User?
        get() = userRepository.currentUserValue

    /**
     * True only when the promote flag is on and the user is not handled as a subscriber.
     * handleAsSubscriber() is read only when that flag emits, so a change in subscriber status
     * alone does not update this value.
     */
    private val subscribeButtonDisplayed: LiveData<Boolean> =
        userCapabilitiesHelper.promoteInAppButtonLiveData.map { it && !userCapabilitiesHelper.handleAsSubscriber() }

    private var source: LiveData<ResourceBase<List<MenuBase>>>? = null

    /** Loads the horizontal menu again. */
    fun refreshMenu() {
        // The previous source is removed first, so an older request can no longer overwrite the
        // menu. If horizontalMenu returns the same LiveData instance, adding it again with a new
        // observer would throw IllegalArgumentException without this removal.
        source?.let { menu.removeSource(it) }
        val liveData = menuRepository.horizontalMenu
        source = liveData
        // Every resource, whether loading, success or error, is forwarded as it is.
        menu.addSource(liveData) { menu.value = it }
    }

    fun shouldAdsBeDisplayed() = userCapabilitiesHelper.shouldAdsBeDisplayed()

    fun shouldSubscribeButtonBeDisplayed(): LiveData<Boolean> = subscribeButtonDisplayed

    fun tagClick(title: String, url: String, sourceUrl: String) = AnalyticsHelper.Home.tagHorizontalMenuClick(title, url, sourceUrl)

    fun tagSwipe(title: String, url: String, sourceUrl: String) = AnalyticsHelper.Home.tagSwipeToMenu(title, url, sourceUrl)

    fun tagClickOnSubscribeButton(buttonLabel: String?, sourceUrl: String?) =
        AnalyticsHelper.Home.tagSubscribeButtonClickOnHomeScreen(buttonLabel, sourceUrl)

    fun tagClickOnConnectionButton() = AnalyticsHelper.Home.tagAppBarConnectButton()

    fun tagClickOnCustomerAreaButton() = AnalyticsHelper.Home.tagAppBarCustomerAreaButton()

    class Factory(private val application: BaseApplication) : ViewModelProvider.NewInstanceFactory() {
        // modelClass is ignored; the factory always builds this view model from the application's
        // repositories and helper.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = MenuContentFragmentViewModel(
            application.menuRepository, application.screenLayoutRepository, application.userRepository, application.userCapabilitiesHelper
        ) as T
    }
}
