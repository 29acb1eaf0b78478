package com.e_i.presse.view.menu.viewitem

/** The separator before a block of the menu. */
data class MenuBlockSeparatorItem(val blockKey: String) : MenuItemBase()
