/*
 * Shows the paged results of a search in a RecyclerView: event items get a light event row bound
 * with no zoom level, every other item gets a bare empty view. New pages are compared through the
 * shared content diff callback, and clicks on results reach the listener through the event rows.
 */
package com.e_i.presse.view.pso.search

import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.repository.pso.items.LeisureEventItem
import com.e_i.presse.view.pso.viewholder.PsoViewHolderBase
import com.e_i.presse.view.pso.viewholder.search.LeisureEventLightViewHolder
import com.e_i.presse.view.utils.ContentUtils

/**
 * The paged results of a leisure-event search. Rows other than events (ad slots) stay empty: no ad is served.
 */
class PsoSearchAdapter(private val listener: Listener) : PagedListAdapter<ItemBase, RecyclerView.ViewHolder>(ContentUtils.DIFF_CALLBACK) {

    /**
     * A null item (a page not loaded yet) is not a LeisureEventItem, so it gets TYPE_OTHER like
     * any other non-event row.
     */
    override fun getItemViewType(position: Int): Int = if (getItem(position) is LeisureEventItem) TYPE_EVENT else TYPE_OTHER

    /**
     * Non-event rows get a plain View with no content in an anonymous holder, so there is nothing
     * to bind in them.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == TYPE_EVENT) LeisureEventLightViewHolder.newInstance(parent, listener)
            else object : RecyclerView.ViewHolder(View(parent.context)) {}

    /**
     * The cast is unchecked because the holder's type argument is erased at run time; the empty
     * holders fail the as? cast and stay blank.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Null items are skipped, so a row whose page is not loaded keeps whatever it showed
        // before.
        val item = getItem(position) ?: return
        (holder as? PsoViewHolderBase<ItemBase>)?.bind(item, null)
    }

    /**
     * Passed into every event view holder, which reports the URL of the tapped result.
     */
    interface Listener {
        fun userHasClickedOnResult(url: String)
    }

    companion object {
        private const val TYPE_EVENT = 0
        private const val TYPE_OTHER = 1
    }
}
