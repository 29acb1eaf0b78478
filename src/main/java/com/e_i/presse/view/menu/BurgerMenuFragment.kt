/*
 * Shows the burger menu as a list and turns each tap into an analytics tag plus a call to the
 * host's Listener. The rows come from BurgerMenuFragmentViewModel.items, which is observed for the
 * view's lifetime and handed to BurgerMenuAdapter. The adapter reports taps back through the
 * overrides below, with row positions or codes. Positions are resolved to menus through the view
 * model, so they must index the same list the adapter was given. Each resume refreshes the view
 * model, so the rows follow a login or logout done on another screen.
 */
package com.e_i.presse.view.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.businessmodel.menu.MenuBase
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.view.FragmentBase
import com.e_i.presse.view.FragmentBaseListener
import com.e_i.presse.view.common.ScrollToTopInterface
import com.e_i.presse.view.menu.viewitem.FormatType

/**
 * The burger menu tab: each row opens its screen through the listener.
 */
class BurgerMenuFragment : FragmentBase<BurgerMenuFragment.Listener>(), BurgerMenuAdapter.Listener, ScrollToTopInterface {

    /**
     * Implemented by the host, which opens the screens; this fragment only tags each tap and
     * forwards it.
     */
    interface Listener : FragmentBaseListener {
        fun userHasClickedOnMenu(menu: MenuBase)
        fun userHasClickedOnSearchButton()
        fun userHasClickedOnHighlightedFormat(format: FormatType)
        fun userHasClickedOnConnectionButton()
        fun userHasClickedOnProfile()
        fun userHasClickedOnSubscription(url: String?)
        fun userHasClickedOnLink(link: String, label: String)
        fun userHasClickedOnCreateAccountButton()
        fun userHasClickedOnReadLater()
        fun userHasClickedOnSettings()
    }

    private var viewModel: BurgerMenuFragmentViewModel? = null
    private var adapter: BurgerMenuAdapter? = null
    private var recyclerView: RecyclerView? = null

    override fun getFragmentLayout() = R.layout.fragment_burger_menu_layout

    /**
     * The adapter and the list belong to this view: they are created again with each new view and
     * dropped in onDestroyView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        adapter = BurgerMenuAdapter(this)
        recyclerView = view?.findViewById(R.id.menu_recyclerview)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter
        view?.findViewById<View>(R.id.settings_button)?.setOnClickListener {
            AnalyticsHelper.Menu.tagMenuSettings()
            listener?.userHasClickedOnSettings()
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to the fragment, not to its view, so its rows and loaded blocks
        // survive a rebuild of the view.
        val viewModel = ViewModelProvider(this, BurgerMenuFragmentViewModel.Factory(BaseApplication.getApplication()))
            .get(BurgerMenuFragmentViewModel::class.java)
        this.viewModel = viewModel
        // Observing with viewLifecycleOwner removes the observer along with the view; each new
        // list goes to the adapter created in onCreateView.
        viewModel.items.observe(viewLifecycleOwner) { adapter?.submitList(it) }
    }

    override fun onResume() {
        super.onResume()
        // Reloads the menu at every resume and rebuilds the header and footer from the current
        // authentication state.
        viewModel?.refresh()
        // The screen tag is sent only while this tab is the one shown.
        if (userVisibleHint) AnalyticsHelper.tagMenuScreen()
    }

    override fun onDestroyView() {
        recyclerView = null
        adapter = null
        super.onDestroyView()
    }

    override fun scrollFragmentToTop() {
        recyclerView?.smoothScrollToPosition(0)
    }

    /**
     * A null menu is ignored and sends no tag; this happens for a row that is not an entry or for
     * a position out of range.
     */
    private fun open(menu: MenuBase?) {
        if (menu != null) {
            viewModel?.tagMenuClick(menu)
            listener?.userHasClickedOnMenu(menu)
        }
    }

    override fun userHasClickedOnMenu(position: Int) = open(viewModel?.getMenu(position))

    override fun userHasClickedOnSubMenu(menuPosition: Int, subMenuPosition: Int) = open(viewModel?.getMenu(menuPosition, subMenuPosition))

    override fun userHasSelectedEdition(code: String) {
        AnalyticsHelper.Menu.tagMenuEditionSelection(code)
        // The edition tag is sent before the lookup, so it goes out even when no edition has this
        // code.
        viewModel?.getEditionMenu(code)?.let { listener?.userHasClickedOnMenu(it) }
    }

    override fun userHasClickedOnHighlightedFormat(format: FormatType) {
        listener?.userHasClickedOnHighlightedFormat(format)
    }

    override fun userHasClickedOnSearch() {
        AnalyticsHelper.Menu.tagMenuSearch()
        listener?.userHasClickedOnSearchButton()
    }

    override fun userHasClickedOnConnexion() {
        AnalyticsHelper.Menu.tagMenuConnection()
        listener?.userHasClickedOnConnectionButton()
    }

    override fun userHasClickedOnAccount() {
        AnalyticsHelper.Menu.tagMenuProfile()
        listener?.userHasClickedOnProfile()
    }

    override fun userHasClickedOnSubscription() {
        AnalyticsHelper.Menu.tagMenuSubscribe(getString(R.string.account_button_subscription))
        listener?.userHasClickedOnSubscription(null)
    }

    override fun userHasClickedOnConditions(menuTitle: String) {
        AnalyticsHelper.Menu.tagMenuLegalInformations()
        // A title with no matching legal page opens nothing, although the tag has already been
        // sent.
        viewModel?.getLegalPageUrl(menuTitle)?.let { listener?.userHasClickedOnLink(it, menuTitle) }
    }

    override fun userHasClickedOnDisconnectButton() {
        AnalyticsHelper.Menu.tagMenuLogOut()
        // The view model rebuilds the rows once the logout has ended.
        viewModel?.logout()
    }
}
