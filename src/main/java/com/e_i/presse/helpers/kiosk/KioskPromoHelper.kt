package com.e_i.presse.helpers.kiosk

import androidx.lifecycle.MediatorLiveData
import com.e_i.presse.businessmodel.newspaper.DatedEdition
import com.e_i.presse.businessmodel.newspaper.DownloadedMilibrisProduct
import com.e_i.presse.businessmodel.newspaper.DownloadedPdfProduct
import com.e_i.presse.businessmodel.newspaper.DownloadedProductBase
import com.e_i.presse.businessmodel.newspaper.KioskProducts
import com.e_i.presse.helpers.datededitiondownload.DownloadProduct

/**
 * The kiosk promotion of a portal: the latest issues of one edition (the portal's edition in CONTEXT mode, the
 * user's favourite or home edition in USER mode), as many as the global configuration gives for that edition
 * (one by default), each replaced by its downloaded copy when there is one. Rebuilt whenever an input changes.
 */
class KioskPromoHelper {

    enum class Mode {
        CONTEXT, USER
    }

    /** The issues to show, and the download in progress if it is one of them. */
    class KioskPromoData(val products: List<DatedEdition>, val downloadingProduct: DownloadProduct<*>?)

    val kioskPromoLiveData = MediatorLiveData<KioskPromoData>()

    var digitalEditionCode: String? = null
    var favoriteEditionCode: String? = null

    var kioskPromoConfiguration: Map<String, Int>? = null
        set(value) {
            field = value
            build()
        }

    var kioskProducts: KioskProducts? = null
        set(value) {
            field = value
            build()
        }

    var downloadedProducts: List<DownloadedProductBase>? = null
        set(value) {
            field = value
            build()
        }

    private var products: List<DatedEdition> = emptyList()
    private var downloadingProduct: DownloadProduct<*>? = null

    fun getProduct(position: Int): DatedEdition? = products.getOrNull(position)

    /** A download of one of the issues moved on: success makes it a downloaded copy. */
    fun updateData(product: DownloadProduct<*>) {
        downloadingProduct = product
        build()
    }

    /** Without a download in progress. */
    fun updateData() {
        downloadingProduct = null
        build()
    }

    private fun build() {
        val catalog = kioskProducts ?: return
        val editionCode = digitalEditionCode ?: favoriteEditionCode ?: catalog.favoriteEditionCode ?: catalog.highlightEdition?.edition?.code
        val count = editionCode?.let { kioskPromoConfiguration?.get(it) } ?: 1
        products = catalog.universeMap.values.flatten()
            .filter { it.edition.code == editionCode }
            .sortedByDescending { it.publicationDate }
            .take(count)
            .map { downloadedCopy(it) }
        kioskPromoLiveData.postValue(KioskPromoData(products, downloadingProduct?.takeIf { products.contains(it.data) }))
    }

    private fun downloadedCopy(datedEdition: DatedEdition): DatedEdition {
        val downloaded = downloadedProducts?.firstOrNull { it == datedEdition } ?: return datedEdition
        val copy = when (downloaded) {
            is DownloadedMilibrisProduct -> DownloadedMilibrisProduct(datedEdition, downloaded.thumbnailPath, downloaded.filePath, downloaded.fileSize)
            is DownloadedPdfProduct -> DownloadedPdfProduct(datedEdition, downloaded.thumbnailPath, downloaded.filePath, downloaded.fileSize)
            else -> return datedEdition
        }
        copy.shouldBeUpdated = datedEdition.versionDate.after(downloaded.versionDate)
        return copy
    }
}
