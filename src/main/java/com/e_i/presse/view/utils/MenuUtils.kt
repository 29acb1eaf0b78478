package com.e_i.presse.view.utils

import androidx.recyclerview.widget.DiffUtil
import com.e_i.presse.businessmodel.menu.MenuBase
import com.e_i.presse.view.menu.viewitem.MenuItemBase

/**
 * Menu helpers shared by the lists and the burger menu.
 */
object MenuUtils {
    /** Burger menu rows are the same row when they are equal. */
    @JvmField
    val DIFF_CALLBACK = object : DiffUtil.ItemCallback<MenuItemBase>() {
        override fun areItemsTheSame(oldItem: MenuItemBase, newItem: MenuItemBase) = oldItem.isSameItem(newItem)

        override fun areContentsTheSame(oldItem: MenuItemBase, newItem: MenuItemBase) = oldItem == newItem
    }

    /** The title shown for a menu: its title, or an empty string without a menu. */
    @JvmStatic
    fun getMenuTitle(menu: MenuBase?): String = menu?.title ?: ""
}
