/*
 * Menu entry with a fixed title that takes only a key and date bounds; both parent-name overrides
 * write the given value, null included, straight into the inherited tagInformation.
 */
package com.e_i.presse.businessmodel.menu

import java.util.Date

class MenuHighlightedFormats(key: String, startDate: Date?, endDate: Date?) : MenuBase(key, "Nos formats", startDate, endDate) {
    override fun setTagInformationParentBlockName(parentBlockName: String?) {
        tagInformation.parentBlockName = parentBlockName
    }

    override fun setTagInformationParentFolderName(parentFolderName: String?) {
        tagInformation.parentFolderName = parentFolderName
    }
    companion object {
        const val serialVersionUID = 4232099388466116210L
    }
}
