package com.e_i.presse.repository.content.`object`

import com.e_i.presse.businessmodel.editorial.layout.BlockModel

/** The title above a block, drawn as its model wants. */
class BlockHeaderItem(val title: String?, val type: BlockModel?) : ItemBase() {

    override fun equals(other: Any?): Boolean = other is BlockHeaderItem && other.title == title

    override fun hashCode(): Int = title.hashCode()
}
