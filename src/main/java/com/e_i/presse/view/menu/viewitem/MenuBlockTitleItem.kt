package com.e_i.presse.view.menu.viewitem

/** The title of a block of the menu. */
data class MenuBlockTitleItem(val title: String) : MenuItemBase()
