/*
 * Shows the footer row, with one text per legal page title and the logout button. The titles are
 * rebuilt at each bind, and the button's visibility follows the item's authentication flag. A tap
 * on a title hands that title back to the listener. The fragment resolves the title to an address
 * through the view model.
 */
package com.e_i.presse.view.menu.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.menu.viewitem.MenuFooterItem
import com.e_i.presse.view.menu.viewitem.MenuItemBase

/**
 * The footer: the legal pages, opened by their title, and the logout button for an authenticated
 * user.
 */
class MenuFooterViewHolder private constructor(itemView: View, private val listener: Listener) : MenuBaseViewHolder(itemView) {

    interface Listener {
        fun userHasClickedOnConditions(menuTitle: String)
        fun userHasClickedOnDisconnectButton()
    }

    private val conditionsLayout: LinearLayout? = itemView.findViewById(R.id.ll_conditions)
    private val disconnectButton: View? = itemView.findViewById(R.id.disconnect_button)

    init {
        // Set only once here, because this click does not depend on the bound item.
        disconnectButton?.setOnClickListener { listener.userHasClickedOnDisconnectButton() }
    }

    override fun bind(menu: MenuItemBase) {
        if (menu is MenuFooterItem) {
            // Clears the titles of an earlier bind so that a recycled holder does not show them
            // twice.
            conditionsLayout?.removeAllViews()
            menu.conditionTitles.forEach { title ->
                conditionsLayout?.addView(TextView(itemView.context).apply {
                    text = title
                    val padding = resources.getDimensionPixelOffset(R.dimen.normal_margin_100)
                    setPadding(padding, padding, padding, padding)
                    setOnClickListener { listener.userHasClickedOnConditions(title) }
                })
            }
            disconnectButton?.visibility = if (menu.isUserAuthenticated) View.VISIBLE else View.GONE
        }
        super.bind(menu)
    }

    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener) =
            MenuFooterViewHolder(ViewUtils.inflateView(parent, R.layout.burger_menu_footer_layout), listener)
    }
}
