package com.e_i.presse.view.menu.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.view.menu.viewitem.MenuItemBase

/**
 * A row of the burger menu; subclasses show their kind of row and call bind of this base.
 */
abstract class MenuBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    open fun bind(menu: MenuItemBase) {}
}
