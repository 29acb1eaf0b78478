/*
 * Shows the themed list under a toolbar with a title and a back button, and hides the square
 * header. The toolbar is looked up after the parent view is created, its title is set once the
 * activity exists, and its listener is released before the parent view is destroyed. Back clicks
 * go to the fragment listener, and toolbar taps scroll smoothly to the top.
 */
package com.e_i.presse.view.contentlist.byblock.themedscreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.view.common.CustomToolbar
import com.e_i.presse.view.utils.MenuUtils

/**
 * The fragment responsible for the display of themed screen with a toolbar containing
 * a title and a back button; clicking the toolbar scrolls the list back to the top
 */

class ThemedScreenWithToolbarFragment : ThemedScreenFragment(),
    CustomToolbar.Listener {

    private var toolbar: CustomToolbar? = null

    override fun shouldSquareHeaderBeDisplayed(): Boolean = false

    override fun getFragmentLayout() = R.layout.fragment_content_list_with_toolbar

    override fun shouldFragmentChangeStatusBarState() = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Loads without forcing, and only when the fragment is currently visible to the user.
        if (userVisibleHint) {
            refresh(false)
        }
        toolbar?.setLabelText(MenuUtils.getMenuTitle(menu))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)?.also {view ->
            toolbar = view.findViewById<CustomToolbar>(R.id.custom_toolbar).also { toolbar ->
                toolbar?.setListener(this)
            }.also { toolbar ->
                toolbar?.setToolbarRightButtonVisibility(View.INVISIBLE)
            }
            toolbar?.also { toolbarView ->
                val height = toolbarView.height
                // Moves the refresh spinner's start position down by the toolbar's height and
                // keeps the existing end offset.
                with(swipeRefreshLayout) {
                    setProgressViewOffset(false, height, this.progressViewEndOffset)
                }
            }
        }
    }

    override fun onDestroyView() {
        // Detaches the listener first so the toolbar holds no reference to this fragment once the
        // view is gone.
        toolbar?.setListener(null)
        toolbar = null
        super.onDestroyView()
    }

    override fun userHasClickedOnBackButton() {
        listener?.userHasClickedOnBackButton()
    }

    override fun userHasClickedOnRightButton() {}

    override fun userHasClickedOnToolbar() {
        recyclerView?.smoothScrollToPosition(0)
    }

    /**
     * Content openings from this screen are not tagged.
     */
    override fun tagContentOpening(content: ContentLight?) = Unit
}
