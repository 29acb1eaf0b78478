package com.e_i.presse.repository.portal.items

import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.repository.portal.datasource.PortalDataSourceBase

/** A row of a portal screen. */
abstract class PortalItemBase : ItemBase() {
    /** The paging key, set on the last item of each page. */
    var pageData: PortalDataSourceBase.PageData? = null

    /** Whether this row shows the same as the other one, which DiffUtil holds as the same row. */
    open fun areContentTheSame(other: PortalItemBase): Boolean = this == other
}

/** The tracking label of a row of a block: its position among the blocks and its title. */
internal fun trackingDetailOf(blockIndex: Int, blockTitle: String?): String = "${blockIndex + 1}_${blockTitle.orEmpty()}"
