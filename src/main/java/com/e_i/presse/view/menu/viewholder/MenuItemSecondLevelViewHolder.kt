/*
 * Shows one second-level menu row much like the first-level holder, but with its own layout, no
 * separator view and no arrow, so only external menus get a trailing icon. Clicks report the
 * current adapter position through the weakly held Listener, whose single method has the same
 * signature as the first-level one.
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
import com.e_i.presse.view.menu.viewitem.MenuItem
import com.e_i.presse.view.menu.viewitem.MenuItemBase
import com.e_i.presse.view.utils.ImageLoadingUtils
import java.lang.ref.WeakReference

class MenuItemSecondLevelViewHolder private constructor(itemView: View, listener: Listener) : MenuBaseViewHolder(itemView) {
    interface Listener {
        fun userHasClickedOnItem(position: Int)
    }

    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener): MenuItemSecondLevelViewHolder {
            return MenuItemSecondLevelViewHolder(ViewUtils.inflateView(parent, R.layout.burger_menu_item_second_level_layout), listener)
        }
    }

    private val listenerReference = WeakReference(listener)
    private val titleView: TextView = itemView.findViewById(R.id.title_textview)
    private var pictoImageView : ImageView = itemView.findViewById(R.id.iv_picto)


    init {
        itemView.setOnClickListener {
            // Reports adapterPosition at click time, which is -1 (NO_POSITION) when the row is
            // detached from the data.
            listenerReference.get()?.userHasClickedOnItem(adapterPosition)
        }
    }

    override fun bind(menu: MenuItemBase) {
        if (menu is MenuItem) {
            titleView.text = menu.menu.title
            // Same rule as the first level: a picto comes only from a MenuPortal with a non-empty
            // picto string.
            val pictoUrl : String? =
                if (menu.menu is MenuPortal){
                    val rMenu = menu.menu as MenuPortal
                    rMenu.picto
                }
                else null

            if (pictoUrl?.isNotEmpty() == true){
                ImageLoadingUtils.loadImageFromUrl(
                    pictoImageView,
                    (menu.menu as MenuPortal).picto,
                    ImageView.ScaleType.FIT_XY
                )
                pictoImageView.visibility = View.VISIBLE
            }else{
                // Hidden explicitly so that a recycled holder which showed a picto does not keep
                // it.
                pictoImageView.visibility = View.GONE
            }

            // Passing 0 as the end drawable removes any icon left from a previous bind, so only
            // MenuExternal rows show the external-link icon.
            titleView.setCompoundDrawablesWithIntrinsicBounds(0,0, if (menu.menu is MenuExternal) R.drawable.ic_external_link else 0, 0)
        }
        // Runs for every item, whether it is a MenuItem or not.
        super.bind(menu)
    }
}
