/*
 * Posts a store purchase token and its product ID for the server to check, and reads the answer as
 * a PurchaseOrderDto.
 */
package com.e_i.presse.webservice.purchase

import com.e_i.presse.webservice.JsonWebserviceBase
import com.ei.webservice.WebService

/** Has the server check a store purchase. */
class PurchaseOrderWebservice(purchaseToken: String, productId: String) :
    JsonWebserviceBase<PurchaseOrderDto>("purchase/order", PurchaseOrderDto::class.java, WebService.HTTP_METHOD.POST) {
    init {
        addParameter("token", purchaseToken)
        addParameter("productId", productId)
    }
}
