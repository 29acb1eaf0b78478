/*
 * Base type for serializable menu entries. Each entry builds a MenuTagInformation from its title
 * at construction, and parents fill in its url and parent names afterwards. Subclasses decide,
 * through the two internal setters, whether they record a parent folder or block name.
 */
package com.e_i.presse.businessmodel.menu

import java.io.Serializable
import java.util.Date

abstract class MenuBase(
        val key: String,
        var title: String,

        val startDate: Date?,
        val endDate: Date?
): Serializable {

    // --------------------- Properties ---------------------

    val tagInformation = MenuTagInformation(title)

    // --------------------- Public Interface ---------------------

    internal abstract fun setTagInformationParentFolderName(parentFolderName: String?)
    /**
     * Subclasses choose whether to record the name; some leave it null and some also push it down
     * to their children.
     */
    internal abstract fun setTagInformationParentBlockName(parentBlockName: String?)

    /**
     * Built once from the title passed to the constructor, so later changes to MenuBase.title do
     * not change name. The other fields start null and can be set only within this module.
     */
    class MenuTagInformation(val name: String) : Serializable {
        var url: String? = null
            internal set
        var parentFolderName: String? = null
            internal set
        var parentBlockName: String? = null
            internal set
    }

}
