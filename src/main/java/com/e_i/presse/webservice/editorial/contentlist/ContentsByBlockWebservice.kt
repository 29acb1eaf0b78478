package com.e_i.presse.webservice.editorial.contentlist

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.businessmodel.editorial.ListLink
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlock
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockList
import com.e_i.presse.webservice.editorial.EditorialWebserviceBase

/**
 * The contents of several keyword blocks in one request. [blocks] holds one
 * "relativeUrl,numberOfItems,requested,flag" entry per block, separated by ";"; [key] names the page.
 * The blocks come back in the order asked, with the layout the server knows (the caller puts its
 * own model and skin back).
 */
class ContentsByBlockWebservice(blocks: String, withEvent: Boolean, withFolder: Boolean, key: String, withBlocsAutoRedac: Boolean) :
    EditorialWebserviceBase<KeywordBlockList>("contents/byblock") {
    init {
        addParameter("blocks", blocks)
        addParameter("withEvent", withEvent)
        addParameter("withFolder", withFolder)
        addParameter("key", key)
        addParameter("withBlocsAutoRedac", withBlocsAutoRedac)
    }

    private class Block(val blockLayout: KeywordBlockLayout?, val contents: List<ContentLight?>?, val links: List<ListLink>?)

    private class Answer(
        val blocks: List<Block>?,
        val event: ContentLight?,
        val dimensions: AnalyticsDimensions?,
        val pianoAnalyticProperties: PianoAnalyticProperties?,
        val dfp: DfpTargeting?,
        val blocsAutoRedac: MutableList<BlocAutoRedacContent>?
    )

    override fun parse(json: String): KeywordBlockList? {
        val answer = gson.fromJson(json, Answer::class.java) ?: return null
        val blocks = answer.blocks.orEmpty().mapNotNull { block ->
            block.blockLayout?.let { KeywordBlock(it, block.contents.orEmpty().filterNotNull().toMutableList(), block.links.orEmpty()) }
        }
        return KeywordBlockList(blocks, answer.dimensions, answer.pianoAnalyticProperties, answer.event, answer.dfp, answer.blocsAutoRedac)
    }
}
