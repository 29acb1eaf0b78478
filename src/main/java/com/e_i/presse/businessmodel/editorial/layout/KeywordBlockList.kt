package com.e_i.presse.businessmodel.editorial.layout

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent
import com.e_i.presse.core.datasource.ListWithTotalSize

/**
 * The blocks returned for a request by blocks, with what the page carries besides them: analytics values,
 * ad targeting, the event content to pin first and the generic (auto-promotion) modules.
 */
class KeywordBlockList(
    blocks: List<KeywordBlock>,
    val analyticsDimensions: AnalyticsDimensions?,
    val pianoAnalyticProperties: PianoAnalyticProperties?,
    val event: ContentLight?,
    val targeting: DfpTargeting?,
    val blocsAutoRedac: MutableList<BlocAutoRedacContent>?
) : ListWithTotalSize<KeywordBlock>(blocks, blocks.size)
