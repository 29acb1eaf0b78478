package com.e_i.presse.view.menu.viewitem

import com.e_i.presse.businessmodel.menu.MenuFolder

/** A folder whose entries fold under its title; isOpen when unfolded. */
data class MenuFolderFoldItem(val folder: MenuFolder, val isOpen: Boolean) : MenuItemBase() {
    override fun isSameItem(other: MenuItemBase) = other is MenuFolderFoldItem && other.folder.key == folder.key
}
