package com.e_i.presse.businessmodel.newspaper

import java.io.Serializable
import java.util.Date

/**
 * One issue of an edition, in a kiosk shelf, readable in the miLibris and/or PDF format. versionDate changes when
 * the issue is republished. Two issues of the same edition and publication date are equal, downloaded or not.
 */
open class DatedEdition(
    val edition: Edition,
    val universe: Universe,
    val publicationDate: Date,
    val versionDate: Date,
    val imageUrl: String?,
    val message: String?,
    val formatMilibris: Format?,
    val formatPdf: Format?
) : Serializable {

    /** A reading format of an issue and whether this user may read it. */
    class Format(
        val webUrl: String?,
        val isUserGrantedAccess: Boolean,
        val isRequiresResourceToBeViewed: Boolean
    ) : Serializable

    override fun equals(other: Any?): Boolean {
        return if (other is DatedEdition) edition == other.edition && publicationDate == other.publicationDate
        else super.equals(other)
    }

    override fun hashCode(): Int = 31 * edition.hashCode() + publicationDate.hashCode()
}
