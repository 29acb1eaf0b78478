/*
 * Runs one kiosk download at a time: download fetches the issue through
 * DatedEditionDownloadHelper, onFinished hands a finished issue to downloadCover, and store saves
 * the product in the repository before finish clears the state. downloadingEdition, call and
 * isProductDownloading are shared across these steps and are cleared together in setDownloading.
 * initialize must run before any download, because both lateinit fields are read on the first one.
 * The helper's callbacks are posted to the main thread, so listeners are called there.
 */
package com.e_i.presse.helpers.kiosk

import androidx.lifecycle.MutableLiveData
import com.e_i.presse.businessmodel.newspaper.DatedEdition
import com.e_i.presse.businessmodel.newspaper.DownloadedMilibrisProduct
import com.e_i.presse.businessmodel.newspaper.DownloadedPdfProduct
import com.e_i.presse.helpers.datededitiondownload.DatedEditionDownloadHelper
import com.e_i.presse.helpers.datededitiondownload.DownloadProduct
import com.e_i.presse.helpers.datededitiondownload.DownloadProductStatus
import com.e_i.presse.repository.NewspaperRepository
import okhttp3.Call
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Downloads one kiosk edition at a time (the issue's file, then its cover), stores it in the newspaper repository
 * once complete, and tells its listeners how the download goes.
 */
object KioskDownloadHelper {

    /**
     * productIsDownloading receives every state, including ERROR and the final SUCCESS;
     * productDownloadCancelled is called only when the issue download is cancelled.
     */
    interface Listener {
        fun productIsDownloading(product: DownloadProduct<*>)

        fun productDownloadCancelled()
    }

    /**
     * A listener is registered at most once.
     */
    private val listeners = mutableListOf<Listener>()
    private lateinit var newspaperRepository: NewspaperRepository
    private lateinit var downloadHelper: DatedEditionDownloadHelper
    private var downloadingEdition: DatedEdition? = null
    /**
     * Holds the issue call, then the cover call, so cancelDownload stops whichever is running.
     */
    private var call: Call? = null

    val productIsDownloadingLiveData = MutableLiveData<Boolean>()
    /**
     * Mirrors productIsDownloadingLiveData; download refuses new requests while it is true.
     */
    var isProductDownloading = false

    fun initialize(newspaperRepository: NewspaperRepository, downloadHelper: DatedEditionDownloadHelper) {
        this.newspaperRepository = newspaperRepository
        this.downloadHelper = downloadHelper
    }

    fun addListener(listener: Listener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /** The session's cookies go with every download, so the user's authentication needs no more here. */
    fun downloadProductInMilibrisFormat(datedEdition: DatedEdition, @Suppress("UNUSED_PARAMETER") isUserAuthenticated: Boolean) =
        download(datedEdition, datedEdition.formatMilibris, true)

    fun downloadProductInPdfFormat(datedEdition: DatedEdition) = download(datedEdition, datedEdition.formatPdf, false)

    /**
     * Does nothing for an edition other than the one downloading.
     */
    fun cancelDownload(datedEdition: DatedEdition) {
        if (datedEdition == downloadingEdition) call?.cancel()
    }

    private fun download(datedEdition: DatedEdition, format: DatedEdition.Format?, isMilibris: Boolean) {
        // A request made during another download is dropped, with no notification.
        if (isProductDownloading) return
        val url = format?.webUrl
        // Without a URL or access, ERROR is reported, and the downloading state is left untouched.
        if (url.isNullOrEmpty() || !format.isUserGrantedAccess) {
            notify(DownloadProduct(datedEdition, DownloadProductStatus.ERROR, 0f))
            return
        }
        // Set before the call starts, so a second request is refused at once.
        setDownloading(datedEdition)
        // Gives "milibris-<code>-<yyyyMMdd>" or "pdf-<code>-<yyyyMMdd>"; Locale.US keeps the date
        // digits the same on every device.
        val name = (if (isMilibris) "milibris-" else "pdf-") + datedEdition.edition.code + "-" +
                SimpleDateFormat("yyyyMMdd", Locale.US).format(datedEdition.publicationDate)
        notify(DownloadProduct(datedEdition, DownloadProductStatus.DOWNLOADING, 0f))
        call = downloadHelper.download(url, name + extension(url), object : DatedEditionDownloadHelper.Listener {
            override fun onProgress(percentage: Float) {
                // -1 (unknown length) is not passed on, so listeners see only real percentages.
                if (percentage >= 0) notify(DownloadProduct(datedEdition, DownloadProductStatus.DOWNLOADING, percentage))
            }

            override fun onFinished(file: File?, isCancelled: Boolean) {
                when {
                    // The issue is done, but the state stays downloading until the cover step
                    // ends.
                    file != null -> downloadCover(datedEdition, file, name, isMilibris)
                    isCancelled -> {
                        // A cancelled issue clears the state and is reported only through
                        // productDownloadCancelled, not as ERROR.
                        setDownloading(null)
                        // Iterating over a copy lets a listener remove itself during the callback.
                        listeners.toList().forEach { it.productDownloadCancelled() }
                    }
                    else -> finish(DownloadProduct(datedEdition, DownloadProductStatus.ERROR, 0f))
                }
            }
        })
    }

    /** The cover is kept beside the issue; an issue without a cover is kept all the same. */
    private fun downloadCover(datedEdition: DatedEdition, issueFile: File, name: String, isMilibris: Boolean) {
        val imageUrl = datedEdition.imageUrl
        if (imageUrl.isNullOrEmpty()) {
            store(datedEdition, issueFile, null, isMilibris)
            return
        }
        // Replaces call, so cancelling now stops only the cover.
        call = downloadHelper.download(imageUrl, "$name-cover" + extension(imageUrl), object : DatedEditionDownloadHelper.Listener {
            override fun onProgress(percentage: Float) {}

            // A failed or cancelled cover still stores the issue, with a null cover path.
            override fun onFinished(file: File?, isCancelled: Boolean) = store(datedEdition, issueFile, file?.absolutePath, isMilibris)
        })
    }

    private fun store(datedEdition: DatedEdition, file: File, thumbnailPath: String?, isMilibris: Boolean) {
        // The stored size is the file's length on disk.
        val product = if (isMilibris) DownloadedMilibrisProduct(datedEdition, thumbnailPath, file.absolutePath, file.length())
        else DownloadedPdfProduct(datedEdition, thumbnailPath, file.absolutePath, file.length())
        newspaperRepository.addDownloadedProduct(product)
        finish(DownloadProduct(product, DownloadProductStatus.SUCCESS, 100f))
    }

    private fun finish(product: DownloadProduct<DatedEdition>) {
        // The state is cleared before the notification, so listeners already see no download
        // running.
        setDownloading(null)
        notify(product)
    }

    private fun setDownloading(datedEdition: DatedEdition?) {
        downloadingEdition = datedEdition
        isProductDownloading = datedEdition != null
        // The call is kept while a download runs, so cancelDownload can reach it.
        if (datedEdition == null) call = null
        // postValue lets this be called from any thread.
        productIsDownloadingLiveData.postValue(isProductDownloading)
    }

    private fun notify(product: DownloadProduct<*>) = listeners.toList().forEach { it.productIsDownloading(product) }

    /**
     * "/files/issue.pdf?v=2" gives ".pdf"; a last segment without a dot gives "".
     */
    private fun extension(url: String): String =
        url.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "").let { if (it.isEmpty()) "" else ".$it" }
}
