package com.e_i.presse.webservice.purchase

import com.e_i.presse.businessmodel.PurchaseOrder

/** A store purchase checked by the server: the order, and the account it opened when there was none. */
class PurchaseOrderDto(
    val purchaseOrder: PurchaseOrder?,
    val email: String?,
    val password: String?,
    val price: Double? = null,
    val message: String? = null
)
