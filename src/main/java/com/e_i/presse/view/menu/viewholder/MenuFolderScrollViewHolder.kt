/*
 * Shows a folder whose entries appear as chips in the scroll layout. bind only fills the folder,
 * and a tap on an entry reports the row's adapter position with the entry's index.
 */
package com.e_i.presse.view.menu.viewholder

import android.view.View
import android.view.ViewGroup
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.menu.viewitem.MenuFolderScrollItem
import com.e_i.presse.view.menu.viewitem.MenuItemBase

/**
 * A folder whose entries scroll sideways.
 */
class MenuFolderScrollViewHolder private constructor(itemView: View, private val listener: Listener) :
    MenuFolderViewHolderBase(itemView, R.layout.burger_menu_chip_layout) {

    interface Listener {
        fun userHasClickedOnSubItem(position: Int, subItemPosition: Int)
    }

    /**
     * The position is read at tap time; the fragment resolves both numbers through the view
     * model's getMenu.
     */
    override fun onSubItemClicked(subItemPosition: Int) = listener.userHasClickedOnSubItem(adapterPosition, subItemPosition)

    override fun bind(menu: MenuItemBase) {
        if (menu is MenuFolderScrollItem) bindFolder(menu.folder)
        super.bind(menu)
    }

    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener) =
            MenuFolderScrollViewHolder(ViewUtils.inflateView(parent, R.layout.burger_menu_folder_scroll_layout), listener)
    }
}
