package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.newspaper.DownloadedMilibrisProduct
import com.e_i.presse.businessmodel.newspaper.DownloadedPdfProduct

/** The downloaded editions, kept by format so that each reads back as its own class. */
class DownloadedProductsStorage(p: Preferences, e: AppExecutors) :
    StorageBase<DownloadedProductsStorage.Products>(p, e, "DOWNLOADED_PRODUCTS", Products::class.java) {
    class Products(val milibris: List<DownloadedMilibrisProduct>, val pdf: List<DownloadedPdfProduct>)
}
