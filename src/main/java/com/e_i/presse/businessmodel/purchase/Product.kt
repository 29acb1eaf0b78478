package com.e_i.presse.businessmodel.purchase

import java.io.Serializable

/** An in-app subscription offer (id of the store product); selected marks the one offered first. */
class Product(val id: String, val selected: Boolean, val tagInformation: TagInformation?) : Serializable {

    /** What the e-commerce analytics are told about the offer. */
    class TagInformation(
        val id: String,
        val product: String,
        val brand: String,
        val category1: String,
        val category2: String,
        val category3: String,
        val variant: String,
        val currency: String,
        val price: Double,
        val priceTaxFree: Double,
        val discount: Double
    ) : Serializable
}
