package com.e_i.presse.view.menu.viewitem

/**
 * A row of the burger menu. Two rows are the same row when isSameItem says so (by default when
 * they are equal), and show the same when they are equal.
 */
abstract class MenuItemBase {
    open fun isSameItem(other: MenuItemBase): Boolean = this == other
}
