package com.e_i.presse.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.PurchaseOrder
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.storage.preferences.PurchaseOrderStorage
import com.e_i.presse.storage.preferences.PurchaseScenarioStorage
import com.e_i.presse.webservice.purchase.PurchaseOrderDto
import com.e_i.presse.webservice.purchase.PurchaseOrderWebservice

/** The in-app purchase the server validated, and how the last purchase attempt ended. */
class PurchaseOrderRepository(
    appExecutors: AppExecutors,
    private val purchaseOrderStorage: PurchaseOrderStorage,
    private val purchaseScenarioStorage: PurchaseScenarioStorage
) : RepositoryBase(appExecutors) {
    private val purchaseOrderLiveData = MutableLiveData<PurchaseOrder?>(purchaseOrderStorage.loadFromStorageSynchronized())

    /** Holds the stored order at once; later orders are posted. */
    val purchaseOrder: LiveData<PurchaseOrder?>
        get() = purchaseOrderLiveData

    fun setPurchaseOrder(purchaseOrder: PurchaseOrder?) {
        purchaseOrderStorage.saveToStorage(purchaseOrder)
        purchaseOrderLiveData.postValue(purchaseOrder)
    }

    var purchaseScenario: String?
        get() = purchaseScenarioStorage.loadFromStorageSynchronized()
        set(value) = purchaseScenarioStorage.saveToStorage(value)

    /** Has the server check a store purchase; an error 411 means the order has expired. */
    fun getPurchaseOrder(purchaseToken: String, productId: String): LiveData<ResourceBase<PurchaseOrderDto>> =
        startWebService(PurchaseOrderWebservice(purchaseToken, productId))
}
