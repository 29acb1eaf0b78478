package com.e_i.presse.view.menu.viewitem

/** The account header: login or account, subscribe (when offered) and search. */
data class MenuHeaderItem(val isUserAuthenticated: Boolean, val shouldSubscribeButtonBeDisplayed: Boolean) : MenuItemBase() {
    override fun isSameItem(other: MenuItemBase) = other is MenuHeaderItem
}
