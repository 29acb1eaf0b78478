/*
 * Menu entry identified by a keyword, which is copied into tagInformation.url at construction and
 * alone decides equality and hash code.
 */
package com.e_i.presse.businessmodel.menu

import java.util.Date

class MenuListContent(key: String, title: String, startDate: Date?, endDate: Date?, val keyword: String) : MenuBase(key, title, startDate, endDate) {

    /**
     * Mutable page number, set to 1 on every new instance; nothing here changes it afterwards.
     */
    var targetPage: Int
    init {
        tagInformation.url = keyword
        targetPage = 1
    }
    override fun setTagInformationParentBlockName(parentBlockName: String?) {
        tagInformation.parentBlockName = parentBlockName
    }

    override fun setTagInformationParentFolderName(parentFolderName: String?) {
        tagInformation.parentFolderName = parentFolderName
    }
    companion object {
        const val serialVersionUID = -6970546628142666303L
    }

    /**
     * Two instances with the same keyword are equal whatever their keys, titles or dates.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            is MenuListContent -> {
                keyword == other.keyword
            }
            else -> super.equals(other)
        }
    }

    override fun hashCode(): Int {
        return keyword.hashCode()
    }
}
