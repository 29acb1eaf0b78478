/*
 * Shows the account header row. The search and subscribe clicks are set once, when the holder is
 * created. The account button's label and click are set at each bind, since both depend on the
 * item's authentication flag. The subscribe button is shown when the item asks for it, which the
 * view model does for a user not handled as a subscriber.
 */
package com.e_i.presse.view.menu.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.menu.viewitem.MenuHeaderItem
import com.e_i.presse.view.menu.viewitem.MenuItemBase

/**
 * The account header: "my account" for an authenticated user, else login; subscribe when offered;
 * search.
 */
class MenuHeaderViewHolder private constructor(itemView: View, private val listener: Listener) : MenuBaseViewHolder(itemView) {

    interface Listener {
        fun userHasClickedOnSearch()
        fun userHasClickedOnConnexion()
        fun userHasClickedOnSubscribe()
        fun userHasClickedOnAccount()
    }

    private val accountButton: TextView? = itemView.findViewById(R.id.account_button)
    private val subscribeButton: View? = itemView.findViewById(R.id.subscribe_button)

    init {
        itemView.findViewById<View>(R.id.search_button)?.setOnClickListener { listener.userHasClickedOnSearch() }
        subscribeButton?.setOnClickListener { listener.userHasClickedOnSubscribe() }
    }

    override fun bind(menu: MenuItemBase) {
        if (menu is MenuHeaderItem) {
            accountButton?.setText(if (menu.isUserAuthenticated) R.string.account_label_title else R.string.ident_action_submit)
            // The click reads the flag of the item bound at this moment, so a rebound holder acts
            // on the new state.
            accountButton?.setOnClickListener {
                if (menu.isUserAuthenticated) listener.userHasClickedOnAccount() else listener.userHasClickedOnConnexion()
            }
            subscribeButton?.visibility = if (menu.shouldSubscribeButtonBeDisplayed) View.VISIBLE else View.GONE
        }
        super.bind(menu)
    }

    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener) =
            MenuHeaderViewHolder(ViewUtils.inflateView(parent, R.layout.burger_menu_header_layout), listener)
    }
}
