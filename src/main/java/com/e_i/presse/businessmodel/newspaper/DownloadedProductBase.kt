package com.e_i.presse.businessmodel.newspaper

/**
 * An issue stored on the device: its file, thumbnail and size. shouldBeUpdated is set when the catalog holds a newer
 * version of it.
 */
abstract class DownloadedProductBase(
    datedEdition: DatedEdition,
    @JvmField val thumbnailPath: String?,
    @JvmField val filePath: String?,
    @JvmField val fileSize: Long
) : DatedEdition(
    datedEdition.edition, datedEdition.universe, datedEdition.publicationDate, datedEdition.versionDate,
    datedEdition.imageUrl, datedEdition.message, datedEdition.formatMilibris, datedEdition.formatPdf
) {
    @JvmField
    var shouldBeUpdated: Boolean = false
}
