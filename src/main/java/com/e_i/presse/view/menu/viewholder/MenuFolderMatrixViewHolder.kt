/*
 * Shows a folder whose entries are laid out two per row. bindFolder first adds every entry to the
 * entries layout, and bind then takes them out and regroups them into horizontal rows.
 */
package com.e_i.presse.view.menu.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.menu.viewitem.MenuFolderMatrixItem
import com.e_i.presse.view.menu.viewitem.MenuItemBase

/**
 * A folder whose entries show as a grid of two columns.
 */
class MenuFolderMatrixViewHolder private constructor(itemView: View, private val listener: Listener) :
    MenuFolderViewHolderBase(itemView, R.layout.burger_menu_chip_layout) {

    interface Listener {
        fun userHasClickedOnSubItem(position: Int, subItemPosition: Int)
    }

    override fun onSubItemClicked(subItemPosition: Int) = listener.userHasClickedOnSubItem(adapterPosition, subItemPosition)

    override fun bind(menu: MenuItemBase) {
        if (menu is MenuFolderMatrixItem) {
            bindFolder(menu.folder)
            // Two entries a row
            val entries = (0 until (subItemsLayout?.childCount ?: 0)).map { subItemsLayout!!.getChildAt(it) }
            // The entries must leave the layout before they are added to a row, because a view can
            // have only one parent.
            subItemsLayout?.removeAllViews()
            // chunked(2) makes rows of two, so 5 entries give rows holding 2, 2 and 1.
            entries.chunked(2).forEach { pair ->
                val row = LinearLayout(itemView.context).apply { orientation = LinearLayout.HORIZONTAL }
                // A width of 0 with a weight of 1 shares each row equally, so a lone last entry
                // takes the whole width.
                pair.forEach { entry -> row.addView(entry, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)) }
                subItemsLayout?.addView(row)
            }
        }
        super.bind(menu)
    }

    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener) =
            MenuFolderMatrixViewHolder(ViewUtils.inflateView(parent, R.layout.burger_menu_folder_layout), listener)
    }
}
