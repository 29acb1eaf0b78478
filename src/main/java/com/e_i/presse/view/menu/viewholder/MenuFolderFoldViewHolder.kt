/*
 * Shows a folder whose entries unfold under its title. The open state comes from the row item at
 * bind time and is toggled by a tap on the title. Each toggle is also written to the menu
 * repository under the folder's key. A tap on an entry reports the row's adapter position together
 * with the entry's index.
 */
package com.e_i.presse.view.menu.viewholder

import android.view.View
import android.view.ViewGroup
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.view.menu.viewitem.MenuFolderFoldItem
import com.e_i.presse.view.menu.viewitem.MenuItemBase

/**
 * A folder whose entries unfold under its title on a tap; the state is kept for the next time.
 */
class MenuFolderFoldViewHolder private constructor(itemView: View, private val listener: Listener) :
    MenuFolderViewHolderBase(itemView, R.layout.burger_menu_item_second_level_layout) {

    interface Listener {
        fun userHasClickedOnSubItem(position: Int, subItemPosition: Int)
    }

    /**
     * adapterPosition is read at tap time, so it gives the row's current position.
     */
    override fun onSubItemClicked(subItemPosition: Int) = listener.userHasClickedOnSubItem(adapterPosition, subItemPosition)

    override fun bind(menu: MenuItemBase) {
        if (menu is MenuFolderFoldItem) {
            bindFolder(menu.folder)
            setOpen(menu.isOpen)
            titleView?.setOnClickListener {
                // The new state is the opposite of what is shown, not of menu.isOpen, so repeated
                // taps alternate between open and closed.
                val open = subItemsLayout?.visibility != View.VISIBLE
                setOpen(open)
                BaseApplication.getApplication().menuRepository.setFolderOpen(menu.folder.key, open)
                val tag = menu.folder.tagInformation
                if (open) AnalyticsHelper.Menu.tagMenuFolderUnfold(tag.parentBlockName, menu.folder.title)
                else AnalyticsHelper.Menu.tagMenuFolderFold(tag.parentBlockName, menu.folder.title)
            }
        }
        super.bind(menu)
    }

    private fun setOpen(open: Boolean) {
        subItemsLayout?.visibility = if (open) View.VISIBLE else View.GONE
        titleView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_without_tail, 0)
        // The end drawable's level is 1 when the folder is open and 0 when it is closed, so the
        // drawable can draw the two states.
        titleView?.compoundDrawables?.get(2)?.level = if (open) 1 else 0
    }

    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener) =
            MenuFolderFoldViewHolder(ViewUtils.inflateView(parent, R.layout.burger_menu_folder_layout), listener)
    }
}
