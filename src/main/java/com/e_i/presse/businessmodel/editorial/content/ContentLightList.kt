package com.e_i.presse.businessmodel.editorial.content

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.businessmodel.editorial.ListLink
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent
import com.e_i.presse.core.datasource.ListWithTotalSize

/**
 * A page of a content list (by keyword, type or search), numberOfItems being the size of the whole list,
 * with what the list page carries besides its contents.
 */
class ContentLightList(
    val title: String?,
    contents: List<ContentLight>,
    val skinKey: String?,
    numberOfItems: Int,
    val event: ContentLight?,
    val analyticsDimensions: AnalyticsDimensions?,
    val pianoAnalyticProperties: PianoAnalyticProperties?,
    val targeting: DfpTargeting?,
    val blocsAutoRedac: List<BlocAutoRedacContent>?,
    val links: List<ListLink>?
) : ListWithTotalSize<ContentLight>(contents, numberOfItems)
