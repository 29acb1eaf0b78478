/*
 * Loads the account layout and performs logout, exposing both as MediatorLiveData for
 * UserProfileFragment. init calls refresh, so loading starts as soon as the view model is created.
 * refresh and logout each add a repository LiveData as a source and forward every non-null
 * resource. Each detaches its source once a final resource arrives. Logout results are wrapped in
 * Event objects, and the tag methods pass the layout's tag information to AnalyticsHelper.
 */
package com.e_i.presse.view.userprofile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.BaseApplication
import com.e_i.presse.businessmodel.user.profile.UserProfileLayout
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.core.view.Event
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.repository.UserProfileLayoutRepository
import com.e_i.presse.repository.UserRepository

/**
 * The account home: the server's layout of menu blocks for the connected user, and the logout.
 */
class UserProfileFragmentViewModel(
        private val userProfileLayoutRepository: UserProfileLayoutRepository,
        private val userRepository: UserRepository
) : ViewModel() {

    class Factory(private val application: BaseApplication) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
                UserProfileFragmentViewModel(application.userProfileLayoutRepository, application.userRepository) as T
    }

    val layoutLiveData = MediatorLiveData<ResourceBase<UserProfileLayout>>()
    val logoutLiveData = MediatorLiveData<Event<ResourceBase<String?>>>()

    /**
     * The layout request starts here, before any observer is attached.
     */
    init {
        refresh()
    }

    /**
     * Each call observes a new LiveData from the repository.
     */
    fun refresh() {
        val source: LiveData<ResourceBase<UserProfileLayout>> = userProfileLayoutRepository.getUserProfileLayout()
        layoutLiveData.addSource(source) { resource ->
            if (resource != null) {
                // The source is detached before the value is set, so the final resource is still
                // delivered to observers.
                if (resource.isFinal) layoutLiveData.removeSource(source)
                layoutLiveData.value = resource
            }
        }
    }

    /**
     * The logout is tagged before the request is made.
     */
    fun logout() {
        AnalyticsHelper.Menu.tagMenuLogOut()
        val source = userRepository.logoutUser()
        logoutLiveData.addSource(source) { resource ->
            if (resource != null) {
                if (resource.isFinal) logoutLiveData.removeSource(source)
                // Every resource, loading ones included, gets its own Event. The fragment acts
                // only on a final one.
                logoutLiveData.value = Event(resource)
            }
        }
    }

    fun tagScreen(layout: UserProfileLayout) {
        AnalyticsHelper.tagUserProfileScreen(layout.tagInformation?.url, layout.tagInformation?.properties)
        // One display tag per message, all sharing the layout's tag URL.
        layout.messages?.forEach { AnalyticsHelper.tagUserProfileMessageDisplay(layout.tagInformation?.url, it.pianoAnalyticProperties) }
    }

    fun tagMessageClick(layout: UserProfileLayout, message: UserProfileLayout.Message) {
        AnalyticsHelper.tagUserProfileMessageClick(layout.tagInformation?.url, message.pianoAnalyticProperties)
    }
}
