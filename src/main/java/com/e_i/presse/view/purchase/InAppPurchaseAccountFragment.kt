package com.e_i.presse.view.purchase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.e_i.presse.R
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.view.FragmentBase
import com.e_i.presse.view.FragmentBaseListener

/**
 * Shown after a purchase made without an account: the subscription is active on this device, and logging in
 * (or creating an account) attaches it to the account.
 */
class InAppPurchaseAccountFragment : FragmentBase<InAppPurchaseAccountFragment.Listener>() {

    /** Set when the user comes back from the connection screen: the account is then known. */
    @JvmField
    var fromConnectionScreen: Boolean = false

    override fun getFragmentLayout(): Int = R.layout.fragment_inapp_purchase_account_layout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.findViewById<View>(R.id.connection_button)?.let { button ->
            button.visibility = if (fromConnectionScreen || isUserAuthenticated) View.GONE else View.VISIBLE
            button.setOnClickListener { listener?.userHasClickedOnConnectionButton() }
        }
        view?.findViewById<View>(R.id.close_button)?.setOnClickListener { listener?.userHasClickedOnClose() }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        AnalyticsHelper.tagInAppPurchaseAccountScreen()
    }

    override fun shouldHideBottomNavigationBar(): Boolean = true

    interface Listener : FragmentBaseListener {
        fun userHasClickedOnConnectionButton()
        fun userHasClickedOnClose()
    }
}
