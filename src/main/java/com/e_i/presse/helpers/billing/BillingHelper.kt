/*
 * Wraps the Play Billing client for subscription products. It loads the in-app page information
 * behind an in-memory cache, asks the store for the matching product details, launches the
 * purchase flow and restores existing subscriptions. Both new purchases from onPurchasesUpdated
 * and purchases found by a restore query go through handlePurchase, which has the purchase order
 * repository validate them and forwards every result to the shared purchaseOrder LiveData returned
 * to the caller. purchase() finds its product details only after getAvailableProducts() has saved
 * a successful response, and every billing call goes through executeRequest, which connects the
 * client first when needed.
 */
package com.e_i.presse.helpers.billing

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.e_i.presse.AppExecutors
import com.e_i.presse.R
import com.e_i.presse.SessionData
import com.e_i.presse.businessmodel.purchase.InAppPageInformation
import com.e_i.presse.businessmodel.purchase.Product
import com.e_i.presse.core.extensions._addHours
import com.e_i.presse.core.repository.NetworkBoundResource2
import com.e_i.presse.core.repository.NetworkResponse
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.core.repository.ResourceError
import com.e_i.presse.core.repository.ResourceInitial
import com.e_i.presse.core.repository.ResourceLoading
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.notification.OneSignalHelper
import com.e_i.presse.repository.InAppPageInformationRepository
import com.e_i.presse.repository.PurchaseOrderRepository
import com.e_i.presse.repository.UserRepository
import com.e_i.presse.webservice.purchase.PurchaseOrderDto
import com.ei.utils.Log
import java.util.Date

/**
 * Registered as the billing client's PurchasesUpdatedListener, so results of launchBillingFlow
 * come back through onPurchasesUpdated.
 */
class BillingHelper(
    applicationContext: Context,
    private val appExecutors: AppExecutors,
    private val purchaseOrderRepository: PurchaseOrderRepository,
    private val userRepository: UserRepository,
    private val inAppPageInformationRepository: InAppPageInformationRepository
) : PurchasesUpdatedListener {

    private val billingClient: BillingClient
    /**
     * Set true only by a successful setup and false by a failed setup or a disconnect;
     * executeRequest reads it to decide whether to connect first.
     */
    private var isServiceConnected: Boolean = false
    private val noDataText: String
    private val dataErrorText: String
    /**
     * Empty until a product details query succeeds, and replaced as a whole on each success; until
     * then purchase() finds no details and posts an error.
     */
    private val productDetailsList: MutableList<ProductDetails> = mutableListOf()
    /**
     * Shared result channel: each public purchase or restore replaces it, so a LiveData returned
     * earlier receives no further results.
     */
    private var purchaseOrder: MediatorLiveData<ResourceBase<PurchaseOrderDto>>? = null
    /**
     * Tokens with a consume request in flight, so the same token is not consumed twice before its
     * callback removes it.
     */
    private val tokensToBeConsumed: MutableSet<String> = mutableSetOf()
    /**
     * Purchases already sent for validation, compared by Purchase equality; only a public purchase
     * or restore empties the set.
     */
    private val purchasesToBeValidated: MutableSet<Purchase> = mutableSetOf()

    private var lastUpdateTime: Date? = null
    private var inAppPageInformation: InAppPageInformation? = null

    init {
        // The helper registers itself as listener here, so every purchase flow result reaches
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(applicationContext)
            .setListener(this)
            .enablePendingPurchases()
            .build()

        // Error texts for an empty purchase query and a failed one, resolved once.
        noDataText = applicationContext.getString(R.string.inapp_message_playstore_nopurchase_issue)
        dataErrorText = applicationContext.getString(R.string.inapp_message_playstore_data_issue)
    }

    /**
     * A public restore starts with a new LiveData and cleared sets.
     */
    fun restorePurchase(): LiveData<ResourceBase<PurchaseOrderDto>> = restorePurchase(null)

    /**
     * A non-null onPurchaseConsumed marks the internal retry after ITEM_ALREADY_OWNED, which keeps
     * the current LiveData and sets so the ongoing purchase's observers see the restore results;
     * the runnable runs only after an expired order's token is consumed.
     */
    private fun restorePurchase(onPurchaseConsumed: Runnable?): LiveData<ResourceBase<PurchaseOrderDto>> {
        if (onPurchaseConsumed == null) {
            purchaseOrder = MediatorLiveData()
            purchasesToBeValidated.clear()
            tokensToBeConsumed.clear()
        }
        purchaseOrder?.postValue(ResourceLoading())

        executeRequest {
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS)
                    .build()
            ) { billingResult, purchaseList ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // An OK result with no purchases gives an empty list, which is reported as the
                    // no-purchase error.
                    val purchases = purchaseList.filterNotNull()
                    if (purchases.isNotEmpty()) {
                        for (purchase in purchases) {
                            // Each purchase is validated separately but all post to the same
                            // LiveData, so the result that arrives last is the one observers keep.
                            handlePurchase(purchase, onPurchaseConsumed)
                        }
                    } else {
                        purchaseOrder?.postValue(ResourceError(noDataText))
                    }
                } else {
                    // The billing response code is kept as returnCode so callers can tell a store
                    // failure from an empty result.
                    purchaseOrder?.postValue(
                        ResourceError(
                            dataErrorText,
                            returnCode = billingResult.responseCode
                        )
                    )
                }
            }
        }

        // Guarantees a non-null return even when purchaseOrder was null at entry.
        return purchaseOrder ?: MediatorLiveData<ResourceBase<PurchaseOrderDto>>().also {
            purchaseOrder = it
        }
    }

    /**
     * Analytics is tagged before any check; an unknown or null productId yields null details,
     * which purchaseInternal reports as an error.
     */
    fun purchase(activity: Activity?, product: Product?, productId: String?): LiveData<ResourceBase<PurchaseOrderDto>> {
        AnalyticsHelper.tagUserHasBeginCheckout(product)
        return purchaseInternal(activity, getProductDetailById(productId), false)
    }

    /**
     * An empty token or one already being consumed is ignored; the callback removes the token
     * whatever the result and then runs onConsumeRunnable through executeRequest.
     */
    private fun consumeProduct(purchaseToken: String, onConsumeRunnable: Runnable?) {
        if (purchaseToken.isNotEmpty() && !tokensToBeConsumed.contains(purchaseToken)) {
            tokensToBeConsumed += purchaseToken
            executeRequest {
                billingClient.consumeAsync(
                    ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
                ) { _, token ->
                    tokensToBeConsumed -= token
                    onConsumeRunnable?.let(::executeRequest)
                }
            }
        }
    }

    /**
     * When not connected, the request runs only after a setup that returns OK; after a failed
     * setup it is not run and no result is posted for it, so a LiveData already set to Loading
     * stays there.
     */
    private fun executeRequest(request: Runnable) {
        if (isServiceConnected) {
            request.run()
        } else {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        isServiceConnected = true
                        request.run()
                    } else {
                        isServiceConnected = false
                    }
                }

                override fun onBillingServiceDisconnected() {
                    isServiceConnected = false
                }
            })
        }
    }

    /** Fills productDetailsList with the store's details of the offered products, which purchase() looks up. */
    private fun queryProductDetails(products: List<Product>) {
        // An empty product list returns early without clearing earlier details.
        if (products.isEmpty()) return
        val productList = products.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it.id).setProductType(BillingClient.ProductType.SUBS).build()
        }
        executeRequest {
            billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(productList).build()) { billingResult, details ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Only an OK result replaces the list; a failed query leaves the previous
                    // details in place.
                    productDetailsList.clear()
                    productDetailsList.addAll(details)
                }
            }
        }
    }

    private fun getProductDetailById(productId: String?): ProductDetails? =
        productDetailsList.firstOrNull { it.productId == productId }

    private fun handlePurchase(purchase: Purchase, onPurchaseConsumed: Runnable?) {
        if (purchasesToBeValidated.contains(purchase)) return
        purchasesToBeValidated += purchase

        // MediatorLiveData.addSource must run on the main thread, and the billing callbacks that
        // reach here need not.
        appExecutors.mainThread.execute {
            // Only the purchase's first product id is sent with the token.
            val purchaseOrderData = purchaseOrderRepository.getPurchaseOrder(
                purchase.purchaseToken,
                purchase.products[0]
            )
            purchaseOrder?.addSource(
                purchaseOrderData, { data ->
                    data?.let {
                        // Every resource state from the repository, loading included, is passed to
                        // the caller.
                        purchaseOrder?.postValue(it)
                        if (it.isSuccess && it.data != null) {
                            it.data?.let { pod ->
                                if (!pod.email.isNullOrEmpty() && !pod.password.isNullOrEmpty()) {
                                    userRepository.setUserEmail(pod.email)
                                    userRepository.setUserPassword(pod.password)
                                    userRepository.setUserAnonymous(true)
                                    SessionData.hasUserPurchasedInAppInThisSession = true
                                }
                                purchaseOrderRepository.setPurchaseOrder(pod.purchaseOrder)
                            }
                        } else if (it.isError) {
                            // The cast relies on every error resource being a ResourceError; an
                            // order-expired code consumes the token so the subscription can be
                            // bought again, and onPurchaseConsumed then runs.
                            if ((it as ResourceError).returnCode == ORDER_EXPIRED_ERROR_CODE) {
                                val purchaseToken = purchase.purchaseToken
                                consumeProduct(purchaseToken, onPurchaseConsumed)
                            }
                            // Any validation error clears the stored purchase order.
                            purchaseOrderRepository.setPurchaseOrder(null)
                        }
                    }
                })
        }
    }

    /**
     * The cache for this resource is the helper's own inAppPageInformation and lastUpdateTime
     * fields, not a database.
     */
    fun getAvailableProducts(): LiveData<ResourceBase<InAppPageInformation>> {
        return object :
            NetworkBoundResource2<InAppPageInformation, NetworkResponse<InAppPageInformation>>(
                appExecutors
            ) {
            override fun createCall(): LiveData<NetworkResponse<InAppPageInformation>> {
                val liveData = MediatorLiveData<NetworkResponse<InAppPageInformation>>()
                val inAppProductsInformation = inAppPageInformationRepository.getInAppProductsInformation()
                // The source is removed on its first emission, so only one response per call is
                // forwarded.
                liveData.addSource(inAppProductsInformation) { response ->
                    liveData.removeSource(inAppProductsInformation)
                    liveData.value = response
                }
                return liveData
            }

            override fun shouldFetch(data: InAppPageInformation?): Boolean {
                // Fetches when nothing is cached, or once the current time is after lastUpdateTime
                // shifted by _addHours with CACHE_DURATION.
                return if (inAppPageInformation == null || lastUpdateTime == null) {
                    true
                } else Date().after(lastUpdateTime!!._addHours(CACHE_DURATION))
            }

            override fun loadFromDb(): LiveData<InAppPageInformation?> {
                val mediator = MediatorLiveData<InAppPageInformation?>()
                // Returns the cached page at once, or null when none has been saved.
                mediator.value = inAppPageInformation
                return mediator
            }

            override fun saveCallResult(item: NetworkResponse<InAppPageInformation>) {
                // Only successful responses update the cache and its time; saving then starts the
                // product details query that purchase() depends on.
                if (item.successful) {
                    inAppPageInformation = item.result
                    lastUpdateTime = Date()
                    queryProductDetails(item.result?.products.orEmpty())
                }
            }

        }.asLiveData()
    }

    /**
     * OK marks the scenario completed even when the list is empty; purchases are validated with no
     * runnable, so an expired order here is consumed without relaunching a purchase.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                purchaseOrderRepository.purchaseScenario = "completed"
                OneSignalHelper.triggerPurchaseScenario("completed")
                if (purchases.isNullOrEmpty()) {
                    Log.i("onPurchasesUpdated() - no purchases")
                } else {
                    for (purchase in purchases) {
                        handlePurchase(purchase, null)
                    }
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                // Resetting to ResourceInitial tells observers the flow ended without a purchase.
                purchaseOrder?.postValue(ResourceInitial())
                purchaseOrderRepository.purchaseScenario = "abandonned"
                Log.i("onPurchasesUpdated() - user cancelled the purchase flow - skipping")
            }
            else -> {
                // Any other code is treated like a cancellation but logged as a warning.
                purchaseOrder?.postValue(ResourceInitial())
                purchaseOrderRepository.purchaseScenario = "abandonned"
                Log.w("onPurchasesUpdated() got unknown resultCode: ${billingResult.responseCode}")
            }
        }
    }

    /**
     * isInternalCall is true only for the relaunch after an already-owned restore, which keeps the
     * current LiveData and sets.
     */
    private fun purchaseInternal(
        activity: Activity?,
        productDetail: ProductDetails?,
        isInternalCall: Boolean
    ): LiveData<ResourceBase<PurchaseOrderDto>> {
        // Uses the first subscription offer; missing details or offers leave an empty token, which
        // is reported as an error.
        val offerToken =
            productDetail?.subscriptionOfferDetails?.firstOrNull()?.offerToken ?: ""

        if (!isInternalCall) {
            purchaseOrder = MediatorLiveData()
            purchasesToBeValidated.clear()
            tokensToBeConsumed.clear()
        }

        // The message is "No activity" only when activity is null; missing details or offer give
        // an empty message, both with return code 0.
        if (activity == null || productDetail == null || offerToken.isNullOrEmpty()) {
            purchaseOrder?.postValue(
                ResourceError(
                    if (activity == null) "No activity" else "",
                    0
                )
            )
        } else {
            purchaseOrder?.postValue(ResourceLoading())

            val locOfferToken = offerToken

            executeRequest {
                // launchBillingFlow is called on the main thread, while executeRequest may run the
                // request from the connection callback.
                appExecutors.mainThread.execute {
                    val productDetailsParamsList = listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetail)
                            // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                            // for a list of offers that are available to the user
                            .setOfferToken(locOfferToken)
                            .build()
                    )

                    val billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build()

                    val responseCode = billingClient.launchBillingFlow(activity, billingFlowParams).responseCode
                    // For an already owned item, a restore validates the existing subscription;
                    // only if its order expired and its token is consumed does the runnable
                    // relaunch this purchase. Other response codes are not posted here, as results
                    // arrive in onPurchasesUpdated.
                    if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        restorePurchase {
                            purchaseInternal(activity, productDetail, true)
                        }
                    }
                }
            }
        }

        // Same non-null guarantee as in restorePurchase.
        return purchaseOrder ?: MediatorLiveData<ResourceBase<PurchaseOrderDto>>().also {
            purchaseOrder = it
        }
    }

    companion object {
        /**
         * Passed to _addHours in shouldFetch to decide when the cached page is stale.
         */
        private const val CACHE_DURATION = 2

        /**
         * Validation return code on which handlePurchase consumes the purchase token.
         */
        private const val ORDER_EXPIRED_ERROR_CODE = 411

    }

}
