package com.e_i.presse.view.menu.viewitem

import com.e_i.presse.businessmodel.menu.MenuEditionsFolder

/** The editions chooser. */
data class MenuEditionsFolderItem(val folder: MenuEditionsFolder) : MenuItemBase()
