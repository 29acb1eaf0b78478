package com.e_i.presse.helpers.user

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.e_i.presse.businessmodel.user.UserCapabilities
import com.e_i.presse.core.extensions._addMinutes
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.notification.BatchHelper
import com.e_i.presse.helpers.notification.OneSignalHelper
import com.e_i.presse.repository.UserRepository
import com.e_i.presse.utils.DeviceUtils
import java.util.Date

/**
 * What the app grants the user, from the account's capabilities as the server last told them (kept by the user
 * repository): ads, subscriber treatment, the "essential" offer, and whether to promote the purchase and the
 * kiosk. Until the server has told, the user is treated as a reader without subscription.
 */
class UserCapabilitiesHelper(private val userRepository: UserRepository) {

    companion object {
        private const val REFRESH_DELAY_IN_MINUTES = 15
    }

    private var capabilities: UserCapabilities? = userRepository.userCapabilities
    private var lastRefresh: Date? = null
    private var isRefreshing = false
    private var pending: LiveData<ResourceBase<UserCapabilities>>? = null

    private val promoteInAppButton = MutableLiveData(capabilities?.promoteInApp ?: true)
    private val promoteKiosk = MutableLiveData(capabilities?.promoteKiosk ?: true)

    val promoteInAppButtonLiveData: LiveData<Boolean> get() = promoteInAppButton
    val promoteKioskLiveData: LiveData<Boolean> get() = promoteKiosk

    fun shouldAdsBeDisplayed(): Boolean = capabilities?.shouldAdsBeDisplayed ?: true

    fun handleAsSubscriber(): Boolean = capabilities?.isSubscriber ?: false

    fun handleHasEssential(): Boolean = capabilities?.hasEssential ?: false

    /** The account or its purchases changed: asks the server again. */
    fun invalidate() {
        isRefreshing = false
        refresh()
    }

    fun checkIfUserCapabilitiesShouldBeRefresh() {
        val last = lastRefresh
        if (last == null || Date().after(last._addMinutes(REFRESH_DELAY_IN_MINUTES))) refresh()
    }

    private fun refresh() {
        if (isRefreshing) return
        isRefreshing = true
        val source = userRepository.fetchUserCapabilities()
        pending = source
        source.observeForever(object : Observer<ResourceBase<UserCapabilities>> {
            override fun onChanged(value: ResourceBase<UserCapabilities>) {
                if (!value.isFinal) return
                source.removeObserver(this)
                // The answer to a request made before the last invalidation is out of date.
                if (pending !== source) return
                isRefreshing = false
                val data = value.data
                if (value.isSuccess && data != null) {
                    lastRefresh = Date()
                    capabilities = data
                    userRepository.setUserCapabilities(data)
                    if (promoteInAppButton.value != data.promoteInApp) promoteInAppButton.value = data.promoteInApp
                    if (promoteKiosk.value != data.promoteKiosk) promoteKiosk.value = data.promoteKiosk
                    BatchHelper.registerSubscriptionStatus(data.isSubscriber)
                    OneSignalHelper.triggerAnonymousUser(DeviceUtils.isUserConnected(), userRepository.isUserAnonymous, data.isSubscriber)
                    if (data.isSubscriber) AnalyticsHelper.setUserSubscribed()
                }
            }
        })
    }
}
