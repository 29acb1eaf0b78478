package com.e_i.presse.repository.content.`object`

import com.e_i.presse.businessmodel.editorial.layout.BlockModel
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout

/** The links above a block, with what the analytics report of the block. */
class BlockListLinkHeaderItem(val links: List<ListLinkItem>, val blockModel: BlockModel?, val trackingDetail: String) : ItemBase() {

    companion object {
        /** The block's position from 1 and its keyword, "3_/sport" for the third block of /sport. */
        @JvmStatic
        fun getTrackingDetail(blockIndex: Int, blockLayout: KeywordBlockLayout): String = "${blockIndex + 1}_${blockLayout.relativeUrl}"
    }
}
