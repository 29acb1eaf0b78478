/*
 * Holds what the kiosk needs to draw and act on one dated edition. Equality, used by the catalogue
 * diffs, compares key, date, universe, the download flags, status, percentage and image URL;
 * fields such as text, message and isPdf do not take part. The hash uses only key and date, which
 * any two equal elements share.
 */
package com.e_i.presse.view.kiosk.viewobjects

import com.e_i.presse.businessmodel.newspaper.Universe
import com.e_i.presse.helpers.datededitiondownload.DownloadProductStatus
import java.util.Date

/**
 * A dated edition as the kiosk shows it: its cover, date and download state.
 */
class EditionElement(
        @JvmField val editionKey: String,
        @JvmField val text: String,
        @JvmField val imageUrl: String,
        @JvmField val isDownloaded: Boolean,
        @JvmField val shouldBeUpdated: Boolean,
        @JvmField val downloadStatus: DownloadProductStatus,
        @JvmField val downloadPercentage: Float,
        @JvmField val publicationDate: Date,
        @JvmField val requiresResourceToBeViewed: Boolean,
        @JvmField val isHighlighted: Boolean,
        @JvmField val universe: Universe,
        @JvmField val isPdf: Boolean,
        @JvmField val message: String?
) : ElementBase() {

    /**
     * The percentage is compared as a Float, so each change in progress makes the element unequal
     * and its cell is rebound.
     */
    override fun equals(other: Any?): Boolean =
            other is EditionElement && editionKey == other.editionKey && publicationDate == other.publicationDate
                    && universe == other.universe && isDownloaded == other.isDownloaded && shouldBeUpdated == other.shouldBeUpdated
                    && downloadStatus == other.downloadStatus && downloadPercentage == other.downloadPercentage
                    && imageUrl == other.imageUrl

    /**
     * Example: two elements with the same key and date but different progress have the same hash
     * and are still unequal, which the hash contract allows.
     */
    override fun hashCode(): Int = 31 * editionKey.hashCode() + publicationDate.hashCode()
}
