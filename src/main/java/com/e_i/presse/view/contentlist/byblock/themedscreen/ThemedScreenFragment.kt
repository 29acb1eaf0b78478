/*
 * Shows the keyword blocks of a themed screen's menu, with a view model that its Factory builds
 * from that menu. Subclasses can turn off the square header by overriding
 * shouldSquareHeaderBeDisplayed, which is read when the adapter is created. Content openings and
 * obituary openings are tagged through the view model; the obituary page is then opened by the
 * base class.
 */
package com.e_i.presse.view.contentlist.byblock.themedscreen

import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.BaseApplication
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.menu.MenuListByBlock
import com.e_i.presse.helpers.nativeads.gam.GamAdLoader
import com.e_i.presse.view.ListByBlockAdapterBase
import com.e_i.presse.view.ListByBlockFragmentBase

/**
 * A themed screen: the keyword blocks of its menu.
 */
open class ThemedScreenFragment : ListByBlockFragmentBase<ThemedScreenFragmentViewModel>(), ThemedListAdapter.Listener {

    /**
     * Must be set before createViewModel runs, since it is read there to build the view model.
     */
    var menu: MenuListByBlock? = null

    /** Whether the first content of a block is shown as a square header. */
    open fun shouldSquareHeaderBeDisplayed(): Boolean = true

    override fun createViewModel(): ThemedScreenFragmentViewModel =
        ViewModelProvider(this, ThemedScreenFragmentViewModel.Factory(menu, BaseApplication.getApplication()))
            .get(ThemedScreenFragmentViewModel::class.java)

    override fun createAdapter(gamAdLoader: GamAdLoader): ListByBlockAdapterBase<*> =
        ThemedListAdapter(gamAdLoader, this, this, null, shouldSquareHeaderBeDisplayed())

    override fun tagContentOpening(content: ContentLight?) {
        viewModel?.tagContentOpening(content)
    }

    /**
     * Tags first, then lets the base class handle the click; with no view model the tag is skipped
     * but the click still goes through.
     */
    override fun userHasClickedOnGoToLibra(editionRelativeBaseUrl: String) {
        viewModel?.tagLibraMemoriaOpening()
        super.userHasClickedOnGoToLibra(editionRelativeBaseUrl)
    }
}
