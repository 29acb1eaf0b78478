/*
 * Front-page menu entry with an empty key, no dates and an initial tag url of "/". The url can be
 * replaced later, and parent names are never recorded.
 */
package com.e_i.presse.businessmodel.menu

class MenuFrontPage(
        title: String

): MenuBase("", title, null, null) {


    // --------------------- Initializer ---------------------
    init {
        // Every front page starts at the root url until setUrl replaces it.
        tagInformation.url = "/"
    }

    // --------------------- Companion objects ---------------------

    companion object {
        const val serialVersionUID = -8928552754371133437L
    }

    // --------------------- Public interface ---------------------

    fun setUrl(url: String) {
        // This is the only public way to change the tag url.
        tagInformation.url = url
    }

    override fun setTagInformationParentFolderName(parentFolderName: String?) { // nothing
    }

    /**
     * Ignores block names, so a MenuBlock containing the front page leaves its parentBlockName
     * null.
     */
    override fun setTagInformationParentBlockName(parentBlockName: String?) { // nothing
    }

}
