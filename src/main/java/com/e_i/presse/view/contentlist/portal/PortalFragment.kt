/*
 * Concrete portal screen that plugs a PortalAdapter into the base fragment and gets its view model
 * through a factory built from the fragment's menu. Content clicks, scroll changes and title
 * updates are accepted and ignored here; the class is open so subclasses can override them.
 */
package com.e_i.presse.view.contentlist.portal

import androidx.lifecycle.ViewModelProvider

import com.e_i.presse.BaseApplication
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.helpers.nativeads.gam.GamAdLoader
import com.e_i.presse.repository.portal.items.ContentItem
import com.e_i.presse.repository.portal.items.PortalItemBase

open class PortalFragment : PortalFragmentBase<PortalFragmentViewModel, PortalAdapter, PortalFragmentBase.Listener>(), PortalAdapter.Listener {

    override fun createAdapter(gamLoaderHelper: GamAdLoader, provider: PortalAdapterBase.Provider): PortalAdapter {
        // The fragment passes itself as the adapter listener.
        return PortalAdapter(gamLoaderHelper, provider, this)
    }

    override fun createViewModel(): PortalFragmentViewModel {
        val baseApplication: BaseApplication = BaseApplication.getApplication()
        val factory: PortalFragmentViewModel.Factory = PortalFragmentViewModel.Factory(menu, baseApplication)
        // ViewModelProvider scoped to this fragment reuses an existing instance across
        // configuration changes, so the factory is consulted only when none exists yet.
        return ViewModelProvider(this, factory).get(PortalFragmentViewModel::class.java)
    }

    override fun contentHasBeenClicked(content: ContentLight?, contentList: List<ContentLight>?, item: PortalItemBase?, subItem: ContentItem?) {
    }

    override fun onScrollChange() {
    }

    override fun setPortalTitle(portalTitle: String) {
    }
}
