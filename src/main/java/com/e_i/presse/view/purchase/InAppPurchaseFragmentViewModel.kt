/*
 * Holds the state of the purchase screen: the offers from the billing helper, the chosen product,
 * and LiveData for the purchase, the restoration, the logout and the login state. Each action
 * turns a LiveData from the billing helper or the user repository into a source of a
 * MediatorLiveData the screen observes, and drops that source once its resource is final.
 * Restoration and logout results are wrapped in Event so the screen can handle each one once.
 */
package com.e_i.presse.view.purchase

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.BaseApplication
import com.e_i.presse.businessmodel.purchase.InAppPageInformation
import com.e_i.presse.businessmodel.purchase.Product
import com.e_i.presse.businessmodel.user.User
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.core.repository.ResourceError
import com.e_i.presse.core.view.Event
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.billing.BillingHelper
import com.e_i.presse.helpers.user.UserCapabilitiesHelper
import com.e_i.presse.repository.UserRepository
import com.e_i.presse.webservice.purchase.PurchaseOrderDto

/**
 * Offers of the purchase screen (in-app page information) and the purchase and restoration through the billing helper.
 */
class InAppPurchaseFragmentViewModel(
        private val billingHelper: BillingHelper,
        private val userRepository: UserRepository,
        private val userCapabilitiesHelper: UserCapabilitiesHelper,
        val purchaseOrigin: String
) : ViewModel() {

    /**
     * Builds the model from the application's billing helper, user repository and capabilities
     * helper; any requested class gets this model, hence the unchecked cast.
     */
    class Factory(private val application: BaseApplication, private val purchaseOrigin: String) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
                InAppPurchaseFragmentViewModel(application.billingHelper, application.userRepository,
                        application.userCapabilitiesHelper, purchaseOrigin) as T
    }

    /** The offered products by id, filled from the page information. */
    val productList: HashMap<String, Product>? = HashMap()
    /** The product the user chose (the page's selected one at first). */
    var productId: String? = null
    var productSubtitle: String = ""

    /**
     * Requested from the billing helper once, when the model is built; every observer gets this
     * same LiveData.
     */
    val inAppProductsInformation: LiveData<ResourceBase<InAppPageInformation>> = billingHelper.getAvailableProducts()
    /**
     * Not wrapped in Event, so an observer that subscribes later receives the last purchase result
     * again.
     */
    val inAppPurchase = MediatorLiveData<ResourceBase<PurchaseOrderDto>>()
    val inAppPurchaseRestoration = MediatorLiveData<Event<ResourceBase<PurchaseOrderDto>>>()
    val logoutUser = MediatorLiveData<Event<ResourceBase<String?>>>()

    /**
     * True while the repository has a user, false while it has none.
     */
    private val userAuthenticated = MediatorLiveData<Boolean>()
    private val userAuthenticatedDuringScreen = MediatorLiveData<Boolean>()

    init {
        // Read once, so the check below compares later users with the one present when the screen
        // opened: no user at start and a login later give true, a user already there at start
        // always gives false.
        val userAtStart = userRepository.currentUserValue
        userAuthenticated.addSource(userRepository.currentUser) { userAuthenticated.value = it != null }
        // Only a login made while this screen is open closes it
        userAuthenticatedDuringScreen.addSource(userRepository.currentUser) { user ->
            userAuthenticatedDuringScreen.value = userAtStart == null && user != null
        }
    }

    fun getUserValue(): User? = userRepository.currentUserValue

    fun hasUserAuthenticated(): LiveData<Boolean> = userAuthenticatedDuringScreen

    fun isUserAuthenticated(): LiveData<Boolean> = userAuthenticated

    /**
     * Uses the chosen productId; with no id, or an id missing from productList, the helper
     * receives a null product.
     */
    fun launchInAppPurchase(activity: Activity?, isUserAuthenticated: Boolean) {
        val id = productId
        val product = id?.let { productList?.get(it) }
        val source = billingHelper.purchase(activity, product, id)
        // Each call adds a new source; it is removed on its first final resource, and that final
        // value is still set on the mediator.
        inAppPurchase.addSource(source) { resource ->
            if (resource != null && resource.isFinal) inAppPurchase.removeSource(source)
            inAppPurchase.value = resource
        }
    }

    /**
     * Null resources are skipped; each other one reaches the screen wrapped in a new Event.
     */
    fun logoutUser() {
        val source = userRepository.logoutUser()
        logoutUser.addSource(source) { resource ->
            if (resource != null) {
                if (resource.isFinal) logoutUser.removeSource(source)
                logoutUser.value = Event(resource)
            }
        }
    }

    fun refreshUserCapabilities() {
        // Cached capabilities are marked outdated before the refresh check runs.
        userCapabilitiesHelper.invalidate()
        userCapabilitiesHelper.checkIfUserCapabilitiesShouldBeRefresh()
    }

    /**
     * Looks for a store subscription first. With none to restore (an error without a store code), the
     * screen is told with code -2 and starts the purchase.
     */
    fun restoreInAppPurchase() {
        val source = billingHelper.restorePurchase()
        inAppPurchaseRestoration.addSource(source) { resource ->
            if (resource != null) {
                if (resource.isFinal) inAppPurchaseRestoration.removeSource(source)
                // Any error with returnCode 0 becomes an error with the same message and code -2;
                // e.g. an error with code 3 passes unchanged.
                inAppPurchaseRestoration.value = Event(
                        if (resource is ResourceError && resource.returnCode == 0) ResourceError(resource.message, NO_PURCHASE_TO_RESTORE)
                        else resource)
            }
        }
    }

    fun tagProductDisplay(productId: String?) {
        // Tags only a product found in productList that carries tag information; otherwise nothing
        // is sent.
        productId?.let { id -> productList?.get(id)?.tagInformation?.let { AnalyticsHelper.tagInAppProductDisplay(listOf(it)) } }
    }

    fun tagSuccessfulPurchase(orderId: String) {
        // The product is null when none is chosen or it is missing from productList.
        AnalyticsHelper.tagUserHasPurchaseProduct(productId?.let { productList?.get(it) }, orderId)
    }

    companion object {
        private const val NO_PURCHASE_TO_RESTORE = -2
    }
}
