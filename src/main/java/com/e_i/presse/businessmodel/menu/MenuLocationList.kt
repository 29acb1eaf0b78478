/*
 * Menu entry with a fixed title that takes only a key and date bounds; both parent-name overrides
 * store the given value, null included, directly on the inherited tagInformation.
 */
package com.e_i.presse.businessmodel.menu

import java.util.Date

class MenuLocationList (key: String, startDate: Date?, endDate: Date?) : MenuBase(key, "Nos communes", startDate, endDate)
{
    override fun setTagInformationParentBlockName(parentBlockName: String?) {
        tagInformation.parentBlockName = parentBlockName
    }

    override fun setTagInformationParentFolderName(parentFolderName: String?) {
        tagInformation.parentFolderName = parentFolderName
    }

    companion object {
        const val serialVersionUID = 5849053230719046330L
    }

}
