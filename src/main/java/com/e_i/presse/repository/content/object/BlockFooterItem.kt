package com.e_i.presse.repository.content.`object`

import com.e_i.presse.businessmodel.editorial.layout.BlockModel
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout

/** The "read more" under a block; its layout is the paging key of the list. */
class BlockFooterItem(val blockLayout: KeywordBlockLayout, val type: BlockModel?) : ItemBase() {

    override fun equals(other: Any?): Boolean = other is BlockFooterItem && other.blockLayout == blockLayout

    override fun hashCode(): Int = blockLayout.hashCode()
}
