package com.e_i.presse.view.contentlist.portal

import com.e_i.presse.helpers.nativeads.gam.GamAdLoader

/**
 * The adapter of a section's portal: every block kind of PortalAdapterBase.
 */
class PortalAdapter(gamLoaderHelper: GamAdLoader, provider: PortalAdapterBase.Provider, listener: Listener) :
    PortalAdapterBase<PortalAdapter.Listener>(gamLoaderHelper, provider, listener) {

    interface Listener : PortalAdapterListenerBase
}
