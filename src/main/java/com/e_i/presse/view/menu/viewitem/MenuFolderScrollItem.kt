package com.e_i.presse.view.menu.viewitem

import com.e_i.presse.businessmodel.menu.MenuFolder

/** A folder whose entries scroll sideways. */
data class MenuFolderScrollItem(val folder: MenuFolder) : MenuItemBase()
