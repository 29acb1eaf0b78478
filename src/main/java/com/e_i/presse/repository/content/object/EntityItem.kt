/*
 * Holds the data of an entity card as plain read-only values: Content groups the entity's fields,
 * and AdditionalLink pairs a label with a URL, either of which may be null.
 */
package com.e_i.presse.repository.content.`object`

import com.e_i.presse.businessmodel.editorial.content.Gender
import java.util.Date

/** The card of an entity (a person, a place...) above the contents about it. */
class EntityItem(val content: Content) : ItemBase() {

    class Content(
        val name: String?,
        val image: String?,
        val headline: String?,
        val headlineUrl: String?,
        val description: String?,
        val lastUpdate: Date?,
        val gender: Gender?,
        val birthday: Date?,
        val placeOfBirth: String?,
        val death: Date?,
        val placeOfDeath: String?,
        val hasContents: Boolean,
        val additionalLinks: List<AdditionalLink?>?
    )

    class AdditionalLink(val label: String?, val url: String?)
}
