/*
 * Folder of nested menu entries. On construction it writes its title into each child's parent
 * folder name, and when given a block name it records it and passes it down recursively. Folders
 * compare equal by their children alone.
 */
package com.e_i.presse.businessmodel.menu

import java.util.Date

class MenuFolder(

        key: String,
        title: String,

        startDate: Date?,
        endDate: Date?,

        // --------------------- Properties ---------------------

        val subMenus: List<MenuBase>,
        val displayType: FolderDisplayType

): MenuBase(key, title, startDate, endDate) {

    // --------------------- Companion objects ---------------------

    companion object {
        const val serialVersionUID = -3992788320487167707L
    }

    // --------------------- Init ---------------------

    init {
        // Writes the field directly instead of calling the child's setter, so even children whose
        // setters ignore folder names get one. Nested folders stamp their own title, not an outer
        // one.
        subMenus.forEach {
            it.tagInformation.parentFolderName = title
        }
    }

    // --------------------- Public interface ---------------------

    override fun equals(other: Any?): Boolean {
        // Equality looks only at subMenus; key, title, dates and displayType are ignored, so two
        // empty folders are equal.
        if (other is MenuFolder) {
            // A size check first keeps the indexed loop below from reading past the end of the
            // shorter list.
            if (this.subMenus.size != other.subMenus.size) {
                return false
            }

            // Compares children pairwise in order with each child's own equals, so the same items
            // in a different order are not equal.
            for (i in 0 until this.subMenus.size) {
                if (this.subMenus[i] != other.subMenus[i]) {
                    return false
                }
            }

            return true
        }
        // Any non-folder object falls back to reference identity from Any.
        return super.equals(other)
    }

    /**
     * List.hashCode combines the children's hash codes in order, matching the order-sensitive
     * equality above.
     */
    override fun hashCode(): Int {
        return subMenus.hashCode()
    }

    override fun setTagInformationParentFolderName(parentFolderName: String?) { // nothing
    }

    /**
     * Records the block name here, then calls each child's setter. Nested folders repeat this for
     * their own children, while children whose setters ignore the call stay unchanged.
     */
    override fun setTagInformationParentBlockName(parentBlockName: String?) {
        this.tagInformation.parentBlockName = parentBlockName

        this.subMenus.forEach { it.setTagInformationParentBlockName(parentBlockName) }
    }

}
