/*
 * Groups record contents into sets under one block, which passes Block no diffusion point.
 */
package com.e_i.presse.businessmodel.portal.block

import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.navigation.Link
import java.io.Serializable

/** The contents of records ("carnets"), set by set. */
class RecordsBlock(headline: String?, subtitle: String?, blocks: List<RecordSet>) : Block(headline, null) {
    val subTitle: String? = subtitle
    val recordSets: List<RecordSet> = blocks

    /**
     * One set: an optional title, its contents and an optional more link.
     */
    class RecordSet(val title: String?, val records: List<ContentLight>, val moreLink: Link?) : Serializable
}
