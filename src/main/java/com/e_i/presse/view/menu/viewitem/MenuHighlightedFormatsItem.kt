package com.e_i.presse.view.menu.viewitem

/** The highlighted formats ("Nos formats"), those with a keyword. */
data class MenuHighlightedFormatsItem(val title: String, val formats: List<FormatType>) : MenuItemBase()
