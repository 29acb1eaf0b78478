/*
 * Groups menus under one block and, on construction, hands each menu the block title as its parent
 * block name.
 */
package com.e_i.presse.businessmodel.menu

class MenuBlock(

    val menus: List<MenuBase>,

    // --------------------- Properties ---------------------

    val displayType: BlockDisplayType,

    val key: String,
    val title: String?

) {

    // --------------------- Initializer ---------------------

    init {
        // A null title is passed through as null; each menu's override decides whether to record
        // it.
        menus.forEach { it.setTagInformationParentBlockName(title) }
    }

}
