/*
 * Shows the title row of a menu block, filled from a MenuBlockTitleItem.
 */
package com.e_i.presse.view.menu.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.menu.viewitem.MenuBlockTitleItem
import com.e_i.presse.view.menu.viewitem.MenuItemBase

/** The title of a block of the menu. */
class MenuBlockHeaderViewHolder private constructor(itemView: View) : MenuBaseViewHolder(itemView) {
    private val titleView: TextView? = itemView.findViewById(R.id.title_textview)

    /**
     * Any other item leaves the text unchanged; the view model creates a title item only for a
     * non-empty block title.
     */
    override fun bind(menu: MenuItemBase) {
        if (menu is MenuBlockTitleItem) titleView?.text = menu.title
        super.bind(menu)
    }

    companion object {
        fun newInstance(parent: ViewGroup) = MenuBlockHeaderViewHolder(ViewUtils.inflateView(parent, R.layout.burger_menu_block_header_layout))
    }
}
