/*
 * Shows one leisure-event detail. A view model built from detailUrl and trackingProperties
 * supplies the item list and zoom level to a PsoDetailAdapter, and this fragment acts as the
 * adapter's listener. detailUrl and the origin flag are kept across recreation through saved
 * state. trackingProperties is not saved, and is cleared once it has been handed to the factory.
 * Image and external-link clicks open a URL, share opens a text chooser, and filter clicks go to
 * the parent listener by one of two paths depending on where the pages were opened from.
 */
package com.e_i.presse.view.pso.detail

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.ApplicationData
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.view.FragmentBase
import com.e_i.presse.view.FragmentBaseListener
import com.e_i.presse.view.utils.NavigationUtils

/**
 * One leisure-event page (a page of the paginated detail).
 */
class PsoDetailFragment : FragmentBase<PsoDetailFragment.Listener>(), PsoDetailAdapter.Listener {

    /**
     * Must be set before onActivityCreated, which passes it to the view model factory. Sharing
     * also uses it.
     */
    var detailUrl: String? = null
    /**
     * Handed to the view model factory only once, then cleared.
     */
    var trackingProperties: Map<String, String>? = null
    /** Set when the pages were opened from the search screen: a ready-made search then replaces that search. */
    var wasOpenedFromSearchScreen: Boolean = false

    private var viewModel: PsoDetailViewModel? = null
    private var adapter: PsoDetailAdapter? = null
    private var noDataView: View? = null

    override fun getFragmentLayout(): Int = R.layout.fragment_pso_detail_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated page (after a rotation) gets back its URL, to share, and where it came from
        savedInstanceState?.let {
            detailUrl = it.getString(DETAIL_URL_KEY)
            wasOpenedFromSearchScreen = it.getBoolean(FROM_SEARCH_SCREEN_KEY)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(DETAIL_URL_KEY, detailUrl)
        outState.putBoolean(FROM_SEARCH_SCREEN_KEY, wasOpenedFromSearchScreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.let {
            adapter = PsoDetailAdapter(this)
            noDataView = it.findViewById(R.id.no_data_view)
            it.findViewById<RecyclerView>(R.id.detail_recyclerview).apply {
                layoutManager = LinearLayoutManager(context)
                // The qualified this is needed because, inside apply, a bare adapter would mean
                // the RecyclerView's own property.
                adapter = this@PsoDetailFragment.adapter
            }
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProvider keeps the existing model on recreation, so the factory arguments only
        // matter when the model is first built.
        val model = ViewModelProvider(this, PsoDetailViewModel.Factory(BaseApplication.getApplication(), detailUrl, trackingProperties))
                .get(PsoDetailViewModel::class.java)
        // Cleared so the properties are handed over only once; they are not part of the saved
        // state either.
        trackingProperties = null
        viewModel = model
        model.detailItemLiveData.observe(viewLifecycleOwner, Observer { items ->
            adapter?.items = items ?: emptyList()
            noDataView?.visibility = if (items == null) View.VISIBLE else View.GONE
        })
        // Each new zoom value goes through the adapter's setter, which rebinds every row at that
        // size.
        model.zoomLiveData.observe(viewLifecycleOwner, Observer { adapter?.zoomLevel = it })
    }

    override fun onDestroyView() {
        // Dropped with the view; the observers above stop along with the view lifecycle.
        adapter = null
        noDataView = null
        super.onDestroyView()
    }

    override fun shouldFragmentChangeStatusBarState(): Boolean = false

    override fun userHasClickedOnImage() {
        // Nothing happens if the model, the event, its image or the image URL is missing.
        viewModel?.leisureEvent?.image?.imageUrl?.let { NavigationUtils.openUrl(context, it) }
    }

    override fun userHasClickedOnShare(title: String) {
        // Without a URL there is nothing to share, so the click is ignored.
        val url = detailUrl ?: return
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, title)
            // Anything starting with "http" (https included) is shared as it is. Anything else is
            // prefixed with the website base URL, so "/agenda/x" becomes that base followed by
            // "/agenda/x".
            putExtra(Intent.EXTRA_TEXT, if (url.startsWith("http")) url else ApplicationData.getWebsiteBaseUrl() + url)
        }, getString(R.string.share_label_title)))
    }

    override fun userHasClickedOnExternalLink(url: String) {
        NavigationUtils.openUrl(context, url)
    }

    override fun userHasClickedOnFilter(url: String) {
        // Opened from search: the listener gets userHasClickedOnPsoFilter. Otherwise it gets
        // userHasClickedOnPsoSearchLink, with no tracking properties.
        if (wasOpenedFromSearchScreen) listener?.userHasClickedOnPsoFilter(url)
        else listener?.userHasClickedOnPsoSearchLink(url, null)
    }

    companion object {
        /**
         * Keys for the saved state bundle, read back in onCreate.
         */
        private const val DETAIL_URL_KEY = "detailUrl"
        private const val FROM_SEARCH_SCREEN_KEY = "wasOpenedFromSearchScreen"
    }

    interface Listener : FragmentBaseListener {
        fun userHasClickedOnPsoFilter(researchUrl: String)
        fun userHasClickedOnPsoSearchLink(researchUrl: String, trackingProperties: Map<String, String>?)
    }
}
