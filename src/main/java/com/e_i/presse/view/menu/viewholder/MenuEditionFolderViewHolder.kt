/*
 * Shows the editions chooser row, made of the folder's title and one chip per edition, inside the
 * folder scroll layout. A tap on a chip hands the edition's code to the listener. The fragment
 * then turns that code into the edition's list through the view model.
 */
package com.e_i.presse.view.menu.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.menu.viewitem.MenuEditionsFolderItem
import com.e_i.presse.view.menu.viewitem.MenuItemBase
import com.e_i.presse.view.utils.ImageLoadingUtils

/**
 * The editions chooser: one entry per edition; a tap goes to the listener with the edition's code.
 */
class MenuEditionFolderViewHolder private constructor(itemView: View, private val listener: Listener) : MenuBaseViewHolder(itemView) {

    interface Listener {
        fun userHasSelectedEdition(code: String)
    }

    private val titleView: TextView? = itemView.findViewById(R.id.title_textview)
    private val editionsLayout: LinearLayout? = itemView.findViewById(R.id.ll_sub_items)

    override fun bind(menu: MenuItemBase) {
        if (menu is MenuEditionsFolderItem) {
            titleView?.text = menu.folder.title
            // The holder is recycled, so the chips of the previous bind are removed before the new
            // ones are added.
            editionsLayout?.removeAllViews()
            menu.folder.editions.forEach { edition ->
                val view = LayoutInflater.from(itemView.context).inflate(R.layout.burger_menu_chip_layout, editionsLayout, false)
                view.findViewById<TextView>(R.id.title_textview)?.text = edition.title
                // The icon is hidden when the edition has no image address; otherwise it is loaded
                // from that address.
                view.findViewById<ImageView>(R.id.iv_picto)?.let { picto ->
                    if (edition.image.isNullOrEmpty()) picto.visibility = View.GONE
                    else ImageLoadingUtils.loadImageFromUrl(picto, edition.image, ImageView.ScaleType.FIT_CENTER)
                }
                // Only the code is passed on; the view model looks the edition up again by code
                // among the editions rows.
                view.setOnClickListener { listener.userHasSelectedEdition(edition.code) }
                editionsLayout?.addView(view)
            }
        }
        super.bind(menu)
    }

    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener) =
            MenuEditionFolderViewHolder(ViewUtils.inflateView(parent, R.layout.burger_menu_folder_scroll_layout), listener)
    }
}
