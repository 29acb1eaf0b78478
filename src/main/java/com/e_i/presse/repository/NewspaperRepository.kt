/*
 * Serves the kiosk catalogue from the server and keeps the downloaded editions in storage,
 * mirrored in a LiveData. Each change runs on the disk executor: it reloads the stored list, edits
 * it, saves it split by type into Milibris and PDF lists, then posts the new list. The LiveData
 * holds nothing until the first load, posted from the constructor, arrives.
 */
package com.e_i.presse.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.newspaper.DownloadedMilibrisProduct
import com.e_i.presse.businessmodel.newspaper.DownloadedPdfProduct
import com.e_i.presse.businessmodel.newspaper.DownloadedProductBase
import com.e_i.presse.businessmodel.newspaper.KioskProducts
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.storage.preferences.DownloadedProductsStorage
import com.e_i.presse.storage.preferences.KioskConsultationStorage
import com.e_i.presse.webservice.kiosk.KioskCatalogWebservice
import java.io.File
import java.util.Date

/** The kiosk: its catalogue of dated editions, the editions downloaded on the device and the last visit. */
class NewspaperRepository(
    appExecutors: AppExecutors,
    private val downloadedProductsStorage: DownloadedProductsStorage,
    private val kioskConsultationStorage: KioskConsultationStorage
) : RepositoryBase(appExecutors) {
    private val downloadedProductsLiveData = MutableLiveData<List<DownloadedProductBase>>()

    init {
        // Loaded off the main thread; observers get no list until this post lands.
        appExecutors.diskIO.execute { downloadedProductsLiveData.postValue(loadDownloadedProducts()) }
    }

    /** The downloaded editions, posted again after each change. */
    val downloadedProducts: LiveData<List<DownloadedProductBase>>
        get() = downloadedProductsLiveData

    /** The catalogue by universe; the highlighted edition is the favourite one, else the home one. */
    fun getDatedEditions(favoriteEditionCode: String?, homeEditionCode: String?): LiveData<ResourceBase<KioskProducts>> =
        startWebService(KioskCatalogWebservice(favoriteEditionCode, homeEditionCode))

    /** Forgets the editions and deletes their files. */
    fun deleteDownloadProducts(products: List<DownloadedProductBase>) {
        appExecutors.diskIO.execute {
            // Null paths are skipped; File.delete reports failure by returning false, and the
            // product is forgotten either way.
            products.forEach { product -> listOfNotNull(product.filePath, product.thumbnailPath).forEach { File(it).delete() } }
            // Products are matched by equality against the list reloaded from storage, not against
            // the LiveData value, which may not be posted yet.
            val kept = loadDownloadedProducts().filterNot { products.contains(it) }
            // Split by subclass into the two lists the storage holds; loadDownloadedProducts joins
            // them back Milibris first, so order across the two types is not kept.
            downloadedProductsStorage.saveToStorage(
                DownloadedProductsStorage.Products(kept.filterIsInstance<DownloadedMilibrisProduct>(), kept.filterIsInstance<DownloadedPdfProduct>())
            )
            downloadedProductsLiveData.postValue(kept)
        }
    }

    /** Keeps a downloaded edition with the others. */
    fun addDownloadedProduct(product: DownloadedProductBase) {
        appExecutors.diskIO.execute {
            // An equal product already stored is removed first, so adding one twice leaves a
            // single copy, at the end of the list.
            val kept = loadDownloadedProducts().filterNot { it == product } + product
            downloadedProductsStorage.saveToStorage(
                DownloadedProductsStorage.Products(kept.filterIsInstance<DownloadedMilibrisProduct>(), kept.filterIsInstance<DownloadedPdfProduct>())
            )
            downloadedProductsLiveData.postValue(kept)
        }
    }

    /**
     * Stored as epoch milliseconds; an assigned null is passed to storage as a null time.
     */
    var kioskLastConsultation: Date?
        get() = kioskConsultationStorage.loadFromStorageSynchronized()?.let { Date(it) }
        set(value) = kioskConsultationStorage.saveToStorage(value?.time)

    /**
     * Milibris products first, then PDF ones; empty when nothing is stored.
     */
    private fun loadDownloadedProducts(): List<DownloadedProductBase> =
        downloadedProductsStorage.loadFromStorageSynchronized()?.let { it.milibris + it.pdf } ?: emptyList()
}
