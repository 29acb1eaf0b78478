package com.e_i.presse.view.userprofile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.BaseApplication
import com.e_i.presse.businessmodel.user.profile.CustomerAreaMenu
import com.e_i.presse.helpers.UserProfileHelper
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.didomi.DidomiHelper
import com.e_i.presse.repository.GlobalConfigurationRepository

/**
 * A page of the customer area (authenticated site): the URLs it may show, and its help page.
 */
class UserProfileDetailFragmentViewModel(
        val menu: CustomerAreaMenu?,
        globalConfigurationRepository: GlobalConfigurationRepository
) : ViewModel() {

    class Factory(private val application: BaseApplication, private val menu: CustomerAreaMenu?) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
                UserProfileDetailFragmentViewModel(menu, application.globalConfigurationRepository) as T
    }

    /** The customer area's home page: going back to it closes the profile. */
    val homepageUrl: String? = UserProfileHelper.customerAreaHomeUrl?.let { CustomerAreaLinks.relativeUrl(it) }

    val consentJavaScriptLiveData: LiveData<String> = DidomiHelper.consentJavaScriptLiveData

    /** The help page of the customer area, from the global configuration. */
    val helpButtonUrlLiveData: LiveData<String?> = MediatorLiveData<String?>().apply {
        val source = globalConfigurationRepository.liveData
        addSource(source) { resource ->
            if (resource != null && resource.isFinal) {
                removeSource(source)
                value = resource.data?.customerAreaHelpUrl
            }
        }
    }

    /** Whether a link stays in the customer area (relative, or on the authenticated site). */
    fun isCustomerAreaUrl(url: String): Boolean = CustomerAreaLinks.relativeUrl(url) != null

    /**
     * The path of a customer area URL relative to the authenticated site, as the web view loads it; null for a
     * URL of another site.
     */
    fun normalizeUrl(url: String): String? = CustomerAreaLinks.relativeUrl(url)

    fun tagScreen() {
        AnalyticsHelper.tagUserProfileDetailScreen()
    }
}
