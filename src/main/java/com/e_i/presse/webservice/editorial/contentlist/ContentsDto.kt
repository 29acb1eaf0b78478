package com.e_i.presse.webservice.editorial.contentlist

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.businessmodel.editorial.ListLink
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent
import com.google.gson.annotations.SerializedName

/**
 * A page of a content list as the server answers it (read by Gson); numberOfItems counts the whole
 * list. Contents the deserializer could not read are left out.
 */
class ContentsDto {
    val title: String? = null
    @SerializedName("contents")
    private val readContents: List<ContentLight?>? = null
    val skinKey: String? = null
    val numberOfItems: Int = 0
    val event: ContentLight? = null
    val dimensions: AnalyticsDimensions? = null
    val pianoAnalyticProperties: PianoAnalyticProperties? = null
    val dfp: DfpTargeting? = null
    val blocsAutoRedac: List<BlocAutoRedacContent>? = null
    val listLinks: List<ListLink>? = null
    /** The card of the entity whose contents these are, when it has one. */
    val entity: com.e_i.presse.repository.content.`object`.EntityItem.Content? = null

    val contents: List<ContentLight>?
        get() = readContents?.filterNotNull()
}
