/*
 * Gives the folder holders their shared folder binding: the title, then one view per sub menu,
 * inflated from the layout each subclass passes in. A tap on an entry calls onSubItemClicked with
 * that entry's index in subMenus. Each subclass forwards that index together with its adapter
 * position.
 */
package com.e_i.presse.view.menu.viewholder

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.e_i.presse.R
import com.e_i.presse.businessmodel.menu.MenuFolder
import com.e_i.presse.businessmodel.menu.MenuPortal
import com.e_i.presse.view.utils.ImageLoadingUtils

/**
 * A folder of the menu: its title and one view (of layout itemLayout) per entry; a tap on an
 * entry goes to onSubItemClicked with the entry's position.
 */
abstract class MenuFolderViewHolderBase(itemView: View, @LayoutRes private val itemLayout: Int) : MenuBaseViewHolder(itemView) {

    protected val titleView: TextView? = itemView.findViewById(R.id.title_textview)
    protected val subItemsLayout: LinearLayout? = itemView.findViewById(R.id.ll_sub_items)

    abstract fun onSubItemClicked(subItemPosition: Int)

    protected fun bindFolder(folder: MenuFolder) {
        titleView?.text = folder.title
        // Clears the entries of the previous bind, since holders are recycled.
        subItemsLayout?.removeAllViews()
        folder.subMenus.forEachIndexed { index, subMenu ->
            val view = LayoutInflater.from(itemView.context).inflate(itemLayout, subItemsLayout, false)
            view.findViewById<TextView>(R.id.title_textview)?.text = subMenu.title
            view.findViewById<ImageView>(R.id.iv_picto)?.let { picto ->
                val pictoUrl = (subMenu as? MenuPortal)?.picto
                if (pictoUrl.isNullOrEmpty()) picto.visibility = View.GONE
                else ImageLoadingUtils.loadImageFromUrl(picto, pictoUrl, ImageView.ScaleType.FIT_CENTER)
            }
            // The index is captured for each entry, so it matches the entry's position in
            // folder.subMenus.
            view.setOnClickListener { onSubItemClicked(index) }
            subItemsLayout?.addView(view)
        }
    }
}
