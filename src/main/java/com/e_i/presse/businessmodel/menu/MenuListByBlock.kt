/*
 * Menu entry built from a list of block layouts. At construction the url goes into tagInformation,
 * and key, title, url and blocks are wrapped in a ThemedScreenLayout, which decides equality and
 * is wrapped again on each read of electionPortalLayout.
 */
package com.e_i.presse.businessmodel.menu

import com.e_i.presse.businessmodel.editorial.layout.BlockLayoutBase
import com.e_i.presse.businessmodel.editorial.layout.ElectionPortalLayout
import com.e_i.presse.businessmodel.editorial.layout.ThemedScreenLayout

import java.util.Date

class MenuListByBlock(key: String, title: String, val url: String, startDate: Date?, endDate: Date?, private val blocks : List<BlockLayoutBase> ): MenuBase(key, title, startDate, endDate) {
    /**
     * Runs before themedScreenLayout is initialized, since Kotlin runs initializers in declaration
     * order; it touches only inherited state.
     */
    init {
        tagInformation.url = url
    }

    override fun setTagInformationParentBlockName(parentBlockName: String?) {
        tagInformation.parentBlockName = parentBlockName
    }
    override fun setTagInformationParentFolderName(parentFolderName: String?){
        tagInformation.parentFolderName = parentFolderName
    }
    companion object {
	    const val serialVersionUID = -7866353629706066704L
    }
    /**
     * Each read builds a new ElectionPortalLayout around the same themedScreenLayout, so two reads
     * give distinct objects.
     */
    val electionPortalLayout : ElectionPortalLayout
        get() = ElectionPortalLayout(themedScreenLayout)

    val themedScreenLayout : ThemedScreenLayout = ThemedScreenLayout(key, title, url, blocks)

    /**
     * Equality rests only on themedScreenLayout, so key and url count only if the layout compares
     * them.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            is MenuListByBlock -> {
                themedScreenLayout == other.themedScreenLayout
            }
            else -> super.equals(other)
        }
    }

    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + themedScreenLayout.hashCode()
        return result
    }
}
