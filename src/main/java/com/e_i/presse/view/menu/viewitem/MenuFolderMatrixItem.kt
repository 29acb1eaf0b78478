package com.e_i.presse.view.menu.viewitem

import com.e_i.presse.businessmodel.menu.MenuFolder

/** A folder whose entries show as a grid. */
data class MenuFolderMatrixItem(val folder: MenuFolder) : MenuItemBase()
