/*
 * Shows the account home described by the layout from UserProfileFragmentViewModel. onCreateView
 * keeps references to the title, greeting, blocks container and loading view. onActivityCreated
 * observes the layout and logout LiveData. Each final layout with data rebuilds the container:
 * message rows first, then one inflated block per menu block holding its menu rows. Every row
 * click goes through openMenu, which picks the action by menu type. A logout shows the loading
 * view until the logout observer sees a final result and tells the listener. onDestroyView drops
 * the view references, and every later use null-checks them.
 */
package com.e_i.presse.view.userprofile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.businessmodel.navigation.Link
import com.e_i.presse.businessmodel.user.profile.CustomerAreaMenu
import com.e_i.presse.businessmodel.user.profile.LinkMenu
import com.e_i.presse.businessmodel.user.profile.LogoutMenu
import com.e_i.presse.businessmodel.user.profile.MenuBase
import com.e_i.presse.businessmodel.user.profile.UserProfileLayout
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.FragmentBase
import com.e_i.presse.view.FragmentBaseListener
import com.e_i.presse.view.common.CustomTextView

/**
 * The account home (new customer area): greeting, messages and the server's menu blocks. A customer area
 * menu opens its page, a link its screen, the logout menu disconnects.
 */
class UserProfileFragment : FragmentBase<UserProfileFragment.Listener>() {

    private var viewModel: UserProfileFragmentViewModel? = null
    private var titleTextView: CustomTextView? = null
    private var helloTextView: CustomTextView? = null
    private var blocksLayout: LinearLayout? = null
    private var loadingView: View? = null

    override fun getFragmentLayout(): Int = R.layout.fragment_user_profile_layout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.let {
            it.findViewById<View>(R.id.back_button).setOnClickListener { listener?.userHasClickedOnBackButton() }
            titleTextView = it.findViewById(R.id.title_textview)
            helloTextView = it.findViewById(R.id.hello_textview)
            blocksLayout = it.findViewById(R.id.blocks_layout)
            loadingView = it.findViewById(R.id.loading_view)
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val model = ViewModelProvider(this, UserProfileFragmentViewModel.Factory(BaseApplication.getApplication()))
                .get(UserProfileFragmentViewModel::class.java)
        viewModel = model
        model.layoutLiveData.observe(viewLifecycleOwner, Observer { resource ->
            loadingView?.visibility = if (resource == null || resource.isFinal) View.GONE else View.VISIBLE
            val layout = resource?.data
            // Any final resource carrying a layout is shown, and the screen is tagged each time. A
            // final resource without data only hides the loading view.
            if (resource != null && resource.isFinal && layout != null) {
                showLayout(layout)
                model.tagScreen(layout)
            }
        })
        model.logoutLiveData.observe(viewLifecycleOwner, Observer { event ->
            if (event?.peekContent()?.isFinal == true && event.contentIfNotHandled != null) {
                loadingView?.visibility = View.GONE
                listener?.userHasDisconnected()
            }
        })
    }

    override fun onDestroyView() {
        titleTextView = null
        helloTextView = null
        blocksLayout = null
        loadingView = null
        super.onDestroyView()
    }

    private fun showLayout(layout: UserProfileLayout) {
        // Stops when the view is already destroyed. The text views are then null too.
        val container = blocksLayout ?: return
        titleTextView?.text = layout.screenTitle
        helloTextView?.text = layout.helloMessage
        // Cleared first so that each new final layout replaces the rows instead of adding to them.
        container.removeAllViews()
        // A message row tags the click, then opens the message's menu if it has one.
        layout.messages?.forEach { message ->
            addRow(container, R.layout.user_profile_message_layout, message.label) {
                viewModel?.tagMessageClick(layout, message)
                message.menu?.let { openMenu(it) }
            }
        }
        layout.menuBlocks.forEach { block ->
            val blockView = ViewUtils.inflateView(container, R.layout.user_profile_block_layout)
            blockView.findViewById<CustomTextView>(R.id.block_title_textview).text = block.title
            blockView.findViewById<CustomTextView>(R.id.block_subtitle_textview).apply {
                text = block.subtitle
                // The subtitle row is hidden when the subtitle is null or empty.
                visibility = if (block.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            val menusLayout = blockView.findViewById<LinearLayout>(R.id.block_menus_layout)
            block.menus.forEach { menu -> addRow(menusLayout, R.layout.user_profile_menu_layout, getLabel(menu)) { openMenu(menu) } }
            container.addView(blockView)
        }
    }

    /**
     * The inflated root must be a CustomTextView for the cast to hold.
     */
    private fun addRow(parent: LinearLayout, layoutId: Int, label: String, onClick: () -> Unit) {
        val row = ViewUtils.inflateView(parent, layoutId) as CustomTextView
        row.text = label
        row.setOnClickListener { onClick() }
        parent.addView(row)
    }

    /**
     * A menu of any other MenuBase type gets an empty label, and openMenu does nothing for it.
     */
    private fun getLabel(menu: MenuBase): String = when (menu) {
        is CustomerAreaMenu -> menu.label
        is LinkMenu -> menu.link.label
        is LogoutMenu -> menu.label
        else -> ""
    }

    private fun openMenu(menu: MenuBase) {
        when (menu) {
            is CustomerAreaMenu -> listener?.userHasClickedOnUserProfileMenu(menu)
            is LinkMenu -> listener?.userHasClickedOnLink(menu.link)
            is LogoutMenu -> {
                // Shown before the request. The logout observer hides it again on the final
                // result.
                loadingView?.visibility = View.VISIBLE
                viewModel?.logout()
            }
        }
    }

    interface Listener : FragmentBaseListener {
        fun userHasClickedOnUserProfileMenu(menu: CustomerAreaMenu)
        fun userHasClickedOnLink(link: Link)
        fun userHasDisconnected()
    }
}
