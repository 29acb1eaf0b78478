package com.e_i.presse.businessmodel

import java.io.Serializable

/** An in-app subscription purchase validated by the server: its store token and product. */
class PurchaseOrder(val purchaseToken: String, val productId: String, val orderId: String? = null) : Serializable {

    override fun equals(other: Any?): Boolean {
        return if (other is PurchaseOrder) purchaseToken == other.purchaseToken && productId == other.productId
        else super.equals(other)
    }

    override fun hashCode(): Int = 31 * purchaseToken.hashCode() + productId.hashCode()
}
