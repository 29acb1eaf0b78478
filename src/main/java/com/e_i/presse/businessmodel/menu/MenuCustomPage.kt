/*
 * Menu entry for a custom page. It has an empty key and no dates, and it never records parent
 * names or a url.
 */
package com.e_i.presse.businessmodel.menu

class MenuCustomPage(
        title: String

): MenuBase("", title, null, null) {

    // --------------------- Companion objects ---------------------

    companion object {
        /**
         * Exposed as a static field on MenuCustomPage for Java serialization.
         */
        const val serialVersionUID = -7528284728480425694L
    }

    // --------------------- Public interface ---------------------

    override fun setTagInformationParentFolderName(parentFolderName: String?) { // nothing
    }

    /**
     * Both overrides do nothing, so calls from MenuBlock or MenuFolder leave this entry's block
     * name null.
     */
    override fun setTagInformationParentBlockName(parentBlockName: String?) { // nothing
    }

}
