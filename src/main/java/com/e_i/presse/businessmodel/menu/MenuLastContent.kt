/*
 * Menu entry that carries a content type filter and an optional keyword. The keyword is copied
 * into tagInformation.url at construction, and equality between instances of this class depends on
 * filter and keyword alone.
 */
package com.e_i.presse.businessmodel.menu

import java.util.Date

class MenuLastContent(
    key: String, title: String, startDate: Date?,
    endDate: Date?, val filter: ContentTypeFilter, val keyword: String?)
    : MenuBase(key, title, startDate, endDate) {

    companion object {
        const val serialVersionUID = 6588884876324762003L
    }

    init {
        tagInformation.url = keyword
    }

    override fun setTagInformationParentBlockName(parentBlockName: String?) {
        tagInformation.parentBlockName = parentBlockName
    }

    override fun setTagInformationParentFolderName(parentFolderName: String?) {
        tagInformation.parentFolderName = parentFolderName
    }

    /**
     * Two instances with the same filter and keyword are equal even when key, title or dates
     * differ; any other type goes to the base comparison.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            is MenuLastContent -> {
                filter == other.filter
                        && keyword == other.keyword
            }
            else               -> super.equals(other)
        }
    }

    override fun hashCode(): Int {
        var result = filter.hashCode()
        // A null keyword hashes as 0 through Kotlin's nullable hashCode extension, so a filter
        // hash of h gives 31*h.
        result = 31 * result + keyword.hashCode()
        return result
    }
}
