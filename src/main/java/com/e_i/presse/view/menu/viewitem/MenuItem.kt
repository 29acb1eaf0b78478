package com.e_i.presse.view.menu.viewitem

import com.e_i.presse.businessmodel.menu.MenuBase

/** A menu entry opening its screen. */
data class MenuItem(
    val menu: MenuBase,
    val displayLevel: MenuDisplayLevel,
    val displayType: MenuDisplayType,
    val isFirstOfBlock: Boolean
) : MenuItemBase()
