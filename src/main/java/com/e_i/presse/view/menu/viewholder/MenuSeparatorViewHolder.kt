/*
 * Shows the separator row placed before each block of the menu; it has nothing to bind.
 */
package com.e_i.presse.view.menu.viewholder

import android.view.View
import android.view.ViewGroup
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils

/** The separator before a block of the menu. */
class MenuSeparatorViewHolder private constructor(itemView: View) : MenuBaseViewHolder(itemView) {
    companion object {
        fun newInstance(parent: ViewGroup) = MenuSeparatorViewHolder(ViewUtils.inflateView(parent, R.layout.burger_menu_separator_layout))
    }
}
