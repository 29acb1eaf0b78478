/*
 * Wires the search form and the result list to a PsoSearchViewModel: form events go to the model,
 * and the model's paged results, first-load state, categories and place suggestions come back
 * through observers tied to the view lifecycle. A search URL can be handed in before or after the
 * model exists through pendingSearch; it runs as soon as the model is there and is then cleared,
 * so it runs once. Tapping a result opens the detail screen with the URLs of every loaded event,
 * so the user can move between them from the tapped one.
 */
package com.e_i.presse.view.pso.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.businessmodel.pso.`object`.SearchParameters
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.repository.pso.items.LeisureEventItem
import com.e_i.presse.view.FragmentBase
import com.e_i.presse.view.FragmentBaseListener

/**
 * Leisure-event search: the form (category, place, dates, words) over the paged results.
 */
class PsoSearchFragment : FragmentBase<PsoSearchFragment.Listener>(), PsoSearchFormView.Listener, PsoSearchAdapter.Listener {

    /** A search URL (link, ready-made search) to run when the screen is ready. */
    var pendingSearch: String? = null
        set(value) {
            field = value
            // With no model yet (before onActivityCreated), the URL just waits and
            // onActivityCreated runs it.
            if (value != null) viewModel?.let { runPendingSearch(it) }
        }
    /**
     * Sent with the analytics tag of the next pending search, then cleared.
     */
    var trackingProperties: Map<String, String>? = null

    /**
     * Created in onActivityCreated; while it is null, searches and place requests from the form
     * are ignored.
     */
    private var viewModel: PsoSearchViewModel? = null
    /**
     * The adapter and the views below belong to the current view and are cleared in onDestroyView.
     */
    private var adapter: PsoSearchAdapter? = null
    private var formView: PsoSearchFormView? = null
    private var noDataView: View? = null

    override fun getFragmentLayout(): Int = R.layout.fragment_pso_search_layout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.let {
            it.findViewById<View>(R.id.back_button).setOnClickListener { listener?.userHasClickedOnBackButton() }
            formView = it.findViewById<PsoSearchFormView>(R.id.pso_search_form).also { form -> form.listener = this }
            noDataView = it.findViewById(R.id.no_data_view)
            adapter = PsoSearchAdapter(this)
            it.findViewById<RecyclerView>(R.id.result_recyclerview).apply {
                layoutManager = LinearLayoutManager(context)
                // Inside apply, adapter names the RecyclerView property, so the fragment's own
                // adapter needs the qualified this.
                adapter = this@PsoSearchFragment.adapter
            }
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the same model and its results are kept across configuration
        // changes.
        val model = ViewModelProvider(this, PsoSearchViewModel.Factory(BaseApplication.getApplication())).get(PsoSearchViewModel::class.java)
        viewModel = model
        // Each new paged list replaces the adapter's list; the observer stops when the view is
        // destroyed.
        model.pagedListLiveData.observe(viewLifecycleOwner, Observer { adapter?.submitList(it) })
        // peekContent reads the state without consuming the event. Only final states change the
        // no-data view: a success with a non-empty list, or with data that is not a list, hides
        // it; an empty list or a failure shows it.
        model.initialLoadState.observe(viewLifecycleOwner, Observer { event ->
            val state = event?.peekContent() ?: return@Observer
            // an empty first page comes back as a success
            if (state.isFinal) noDataView?.visibility = if (state.isSuccess && (state.data as? List<*>)?.isEmpty() != true) View.GONE else View.VISIBLE
        })
        // Null values are skipped, so the form keeps its last categories.
        model.categoryLiveData.observe(viewLifecycleOwner, Observer { it?.let { categories -> formView?.setCategories(categories) } })
        model.locationsLiveData.observe(viewLifecycleOwner, Observer { it?.let { locations -> formView?.setLocations(locations) } })
        // Runs a URL that was set before the model existed.
        if (pendingSearch != null) runPendingSearch(model)
    }

    override fun onDestroyView() {
        // Drops the form's link back to this fragment along with the view references.
        formView?.listener = null
        formView = null
        adapter = null
        noDataView = null
        super.onDestroyView()
    }

    /**
     * pendingSearch is cleared before the search so the URL runs once; setting it to null goes
     * through the setter, which does nothing for null.
     */
    private fun runPendingSearch(model: PsoSearchViewModel) {
        val url = pendingSearch ?: return
        pendingSearch = null
        model.performSearch(url)
        AnalyticsHelper.External.tagPsoSearch(url, trackingProperties)
        // The properties apply to one search only.
        trackingProperties = null
    }

    /**
     * Each typed text asks the model for places; suggestions come back through locationsLiveData.
     */
    override fun userHasSearchedLocation(searchedText: String) {
        viewModel?.searchLocations(searchedText)
    }

    override fun userHasClickedOnSearch(searchParameter: SearchParameters) {
        viewModel?.performSearch(searchParameter)
    }

    override fun userHasClickedOnResult(url: String) {
        // Keeps the URLs of loaded event rows in list order; filterIsInstance drops non-event rows
        // and unloaded (null) entries. With no adapter the list is only the clicked URL.
        val urls = adapter?.currentList?.filterIsInstance<LeisureEventItem>()?.map { it.leisureEvent.url } ?: listOf(url)
        // indexOf returns -1 for a URL not in the list, and coerceAtLeast(0) then selects the
        // first; e.g. URLs a, b, c and a click on b give index 1.
        listener?.userHasClickedOnPsoDetailLink(urls, urls.indexOf(url).coerceAtLeast(0), true, null)
    }

    interface Listener : FragmentBaseListener {
        fun userHasClickedOnPsoDetailLink(detailUrlList: List<String>, selectionIndex: Int, wasOpenedFromSearchScreen: Boolean,
                                          trackingProperties: Map<String, String>?)
    }
}
