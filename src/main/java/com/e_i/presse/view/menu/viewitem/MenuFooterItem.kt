package com.e_i.presse.view.menu.viewitem

/** The footer: the legal pages by title, and the logout button for an authenticated user. */
data class MenuFooterItem(val conditionTitles: List<String>, val isUserAuthenticated: Boolean) : MenuItemBase() {
    override fun isSameItem(other: MenuItemBase) = other is MenuFooterItem
}
