/*
 * Shows one first-level menu row: the holder inflates its layout, wires a click that reports the
 * current adapter position to a weakly held Listener, and on bind fills the title, optional picto,
 * trailing icon and separator from a MenuItem. Because RecyclerView recycles holders, bind sets
 * every visibility and drawable on each call rather than only when something changes.
 */
package com.e_i.presse.view.menu.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.e_i.presse.R
import com.e_i.presse.businessmodel.menu.MenuExternal
import com.e_i.presse.businessmodel.menu.MenuPortal
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.menu.viewitem.MenuDisplayType
import com.e_i.presse.view.menu.viewitem.MenuItem
import com.e_i.presse.view.menu.viewitem.MenuItemBase
import com.e_i.presse.view.utils.ImageLoadingUtils
import java.lang.ref.WeakReference

class MenuItemFirstLevelViewHolder private constructor(itemView: View, listener: Listener) : MenuBaseViewHolder(itemView) {
    interface Listener {
        fun userHasClickedOnItem(position: Int)
    }

    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener): MenuItemFirstLevelViewHolder {
            return MenuItemFirstLevelViewHolder(ViewUtils.inflateView(parent, R.layout.burger_menu_item_first_level_layout), listener)
        }
    }

    private val listenerReference = WeakReference(listener)
    private val titleView: TextView = itemView.findViewById(R.id.title_textview)
    private val separatorView: View = itemView.findViewById(R.id.separator)
    private var pictoImageView : ImageView = itemView.findViewById(R.id.iv_picto)


    init {
        itemView.setOnClickListener {
            // adapterPosition is read at click time, so it follows moves made after binding; it is
            // RecyclerView.NO_POSITION (-1) when the row has no current position.
            listenerReference.get()?.userHasClickedOnItem(adapterPosition)
        }
    }

    override fun bind(menu: MenuItemBase) {
        if (menu is MenuItem) {
            titleView.text = menu.menu.title
            // Only a MenuPortal can carry a picto; every other menu type yields null, which hides
            // the image.
            val pictoUrl : String? =
                if (menu.menu is MenuPortal){
                    val rMenu = menu.menu as MenuPortal
                    rMenu.picto
                }
                else null

            // Null and empty URLs are both treated as no picto.
            if (pictoUrl?.isNotEmpty() == true){
                pictoImageView.visibility = View.VISIBLE
                ImageLoadingUtils.loadImageFromUrl(
                    pictoImageView,
                    (menu.menu as MenuPortal).picto,
                    ImageView.ScaleType.FIT_XY
                )
            }else{
                pictoImageView.visibility = View.GONE
            }

            // The end drawable is the external-link icon for MenuExternal and the plain arrow
            // otherwise; the start, top and bottom drawables are cleared with 0.
            titleView.setCompoundDrawablesWithIntrinsicBounds(0,0, if (menu.menu is MenuExternal) R.drawable.ic_external_link else R.drawable.ic_arrow_without_tail, 0)
            // No separator is shown above the row when it uses the ALT display type or opens a
            // block.
            separatorView.visibility = if ((menu.displayType == MenuDisplayType.ALT) || menu.isFirstOfBlock) View.GONE else View.VISIBLE
        }
        // Called for every item, including items that are not a MenuItem and so leave the views
        // untouched.
        super.bind(menu)
    }
}
