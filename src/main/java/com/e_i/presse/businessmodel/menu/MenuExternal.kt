/*
 * Menu entry that links to an external url. Its tag url is set from that url at construction, it
 * records any parent folder and block names it is given, and it compares equal to another external
 * entry with the same url and title.
 */
package com.e_i.presse.businessmodel.menu

import java.util.Date

class MenuExternal(

        key: String,
        title: String,

        startDate: Date?,
        endDate: Date?,

        // --------------------- Properties ---------------------

        val url: String

): MenuBase(key, title, startDate, endDate) {

    // --------------------- Companion Objects ---------------------

    companion object {
        const val serialVersionUID = 6551575312804833199L
    }

    // --------------------- Init ---------------------

    init {
        // Sets the tag url once here; changing the url later is impossible because url is a val.
        this.tagInformation.url = url
    }

    // --------------------- Public interface ---------------------

    override fun setTagInformationParentFolderName(parentFolderName: String?) {
        this.tagInformation.parentFolderName = parentFolderName
    }

    override fun setTagInformationParentBlockName(parentBlockName: String?) {
        this.tagInformation.parentBlockName = parentBlockName
    }

    /**
     * Two MenuExternal entries with the same url and title are equal even if key or dates differ.
     */
    override fun equals(other: Any?): Boolean {
        if (other is MenuExternal) {
            return (this.url == other.url
                && this.title == other.title)
        }
        // MenuBase does not override equals, so any other type falls back to reference identity.
        return super.equals(other)
    }

    /**
     * Hashes the url only. Entries that are equal share a url, so they always share a hash code,
     * while two titles with one url simply collide.
     */
    override fun hashCode(): Int {
        return url.hashCode()
    }

}
