/*
 * Folder of editions that copies its own title and block name into each edition's tag information.
 * Folder names come from the init block; block names come from a later
 * setTagInformationParentBlockName call.
 */
package com.e_i.presse.businessmodel.menu

import java.util.Date

class MenuEditionsFolder(

        key: String,
        title: String,

        startDate: Date?,
        endDate: Date?,

        // --------------------- Properties ---------------------

        val editions: List<MenuEdition>

): MenuBase(key, title, startDate, endDate) {

    // --------------------- Companion objects ---------------------

    companion object {
        /**
         * Compiled to a static field of MenuEditionsFolder, where serialization reads the version.
         */
        const val serialVersionUID = -4595911251262047065L
    }

    // --------------------- Init ---------------------

    init {
        // Sets each edition's parentFolderName directly, since editions are not MenuBase and have
        // no setter override.
        editions.forEach {
            it.tagInformation.parentFolderName = title
        }
    }

    // --------------------- Public interface ---------------------

    override fun setTagInformationParentFolderName(parentFolderName: String?) { // nothing
    }

    /**
     * Records the block name on this folder first and then copies the same value into every
     * edition, so the folder and its editions always end with a matching block name.
     */
    override fun setTagInformationParentBlockName(parentBlockName: String?) {
        this.tagInformation.parentBlockName = parentBlockName

        this.editions.forEach { it.tagInformation.parentBlockName = parentBlockName }
    }

}
