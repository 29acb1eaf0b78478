/*
 * Hosts the catalogue and the library as two tabs over one container. Selecting a tab replaces the
 * child fragment in kiosk_container with a new CatalogFragment or LibraryFragment, tagged so it
 * can be found again. Tracking properties reach the catalogue whether they arrive before or after
 * it exists: they are stored and forwarded to a catalogue already present, then handed to the next
 * catalogue that showTab creates and dropped, so they are used once. The tab listener is attached
 * in onCreateView and removed in onDestroyView, together with the TabLayout reference.
 */
package com.e_i.presse.view.kiosk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.e_i.presse.R
import com.e_i.presse.view.FragmentBase
import com.e_i.presse.view.FragmentBaseListener
import com.e_i.presse.view.kiosk.catalog.CatalogFragment
import com.e_i.presse.view.kiosk.library.LibraryFragment
import com.google.android.material.tabs.TabLayout

/**
 * The kiosk tab: the catalogue of editions and the library of downloads, as two tabs.
 */
class KioskTabFragment : FragmentBase<FragmentBaseListener>(), TabLayout.OnTabSelectedListener {

    /**
     * Properties waiting for the next CatalogFragment; showTab clears them once a catalogue has
     * received them.
     */
    private var trackingProperties: HashMap<String, String>? = null
    private var tabLayout: TabLayout? = null

    /**
     * Keeps the properties for a catalogue created later and, if a catalogue with CATALOG_TAG
     * already exists, passes them to it at once; passing null clears both.
     */
    fun setTrackingProperties(trackingProperties: HashMap<String, String>?) {
        this.trackingProperties = trackingProperties
        (childFragmentManager.findFragmentByTag(CATALOG_TAG) as? CatalogFragment)?.setTrackingProperties(trackingProperties)
    }

    /** From the empty library: back to the catalogue. */
    fun userHasClickedOnAddNewsPaper() {
        // Selecting the catalogue tab fires onTabSelected, which puts a new catalogue in place; if
        // that tab is already selected only onTabReselected runs, which does nothing, and with no
        // view tabLayout is null and nothing happens.
        tabLayout?.getTabAt(CATALOG_INDEX)?.select()
    }

    override fun getFragmentLayout(): Int = R.layout.fragment_kiosk_tab_layout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        tabLayout = view?.findViewById<TabLayout>(R.id.kiosk_tablayout)?.also {
            it.addTab(it.newTab().setText(R.string.kiosk_label_catalog))
            // The library tab starts selected only when a library fragment is still in the child
            // manager, as after recreation; this select happens before the listener is added, so
            // it starts no transaction.
            it.addTab(it.newTab().setText(R.string.kiosk_label_library), childFragmentManager.findFragmentByTag(LIBRARY_TAG) != null)
            it.addOnTabSelectedListener(this)
        }
        // An empty container means a first creation; after recreation the fragment manager
        // restores the previous child, so no new one is added over it.
        if (childFragmentManager.findFragmentById(R.id.kiosk_container) == null) {
            showTab(CATALOG_INDEX)
        }
        return view
    }

    override fun onDestroyView() {
        tabLayout?.removeOnTabSelectedListener(this)
        tabLayout = null
        super.onDestroyView()
    }

    /**
     * Position 0 is the catalogue; any other position, here only the second tab, is the library.
     */
    override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.position)

    override fun onTabUnselected(tab: TabLayout.Tab) {}

    override fun onTabReselected(tab: TabLayout.Tab) {}

    private fun showTab(index: Int) {
        val fragment = if (index == CATALOG_INDEX) CatalogFragment().also { it.setTrackingProperties(trackingProperties) }
        else LibraryFragment()
        childFragmentManager.beginTransaction()
                .replace(R.id.kiosk_container, fragment, if (index == CATALOG_INDEX) CATALOG_TAG else LIBRARY_TAG)
                .commit()
        // Dropped once given to a new catalogue, so switching back to the catalogue tab later
        // creates it without them.
        if (index == CATALOG_INDEX) trackingProperties = null
    }

    companion object {
        private const val CATALOG_INDEX = 0
        private const val CATALOG_TAG = "catalog"
        private const val LIBRARY_TAG = "library"
    }
}
