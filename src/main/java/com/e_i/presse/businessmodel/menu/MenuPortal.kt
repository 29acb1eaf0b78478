/*
 * Menu entry for a portal, identified by portalKey. The url is copied into tagInformation at
 * construction, and equality and hash code use portalKey alone, ignoring key, title, skin, url,
 * picto and dates.
 */
package com.e_i.presse.businessmodel.menu

import java.util.Date

class MenuPortal (key: String, title: String, val portalKey: String, val skinKey: String?, val url: String, startDate: Date?, endDate: Date?)
    : MenuBase(key, title, startDate, endDate)
{

    /**
     * Starts null, and no constructor argument sets it.
     */
    var picto : String? = null
    override fun setTagInformationParentBlockName(parentBlockName: String?) {
        tagInformation.parentBlockName = parentBlockName
    }

    override fun setTagInformationParentFolderName(parentFolderName: String?) {
        tagInformation.parentFolderName = parentFolderName
    }

    init {
        tagInformation.url = url
    }
    override fun equals(other: Any?): Boolean {
        return when (other) {
            is MenuPortal -> {
                other.portalKey == portalKey
            }
            else -> super.equals(other)
        }
    }

    override fun hashCode(): Int {
        return portalKey.hashCode()
    }

    companion object {
        const val serialVersionUID = 7454029018820163521L
        /**
         * Builds an instance whose other text fields are empty and whose skin and dates are null;
         * it still equals any MenuPortal with the same portalKey.
         */
        fun newInstanceWithPortalKey(portalKey: String): MenuPortal {
            return MenuPortal("", "", portalKey, null, "", null, null)
        }
    }
}
