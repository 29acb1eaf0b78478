package com.e_i.presse.view.contentlist.viewholder.portal

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.BaseApplication
import com.e_i.presse.helpers.contenthistory.NavigationHistoryHelper
import com.e_i.presse.repository.portal.items.ContentItem

/**
 * Adapter to display records.
 */
internal class RecordsAdapter(private val items: MutableList<ContentItem>, private val listener: Listener) :
    RecyclerView.Adapter<ContentCellRecordViewHolder>() {

    /**
     * Read once when the adapter is created and reused for every bind.
     */
    private val historyStateHelper: NavigationHistoryHelper =
        BaseApplication.getApplication().navigationHistoryHelper

    /**
     * Events that may happen on this adapter.
     */
    interface Listener {

        /**
         * Called when the user has clicked on a record.
         *
         * @param position position of the item where the user clicked.
         */
        fun userHasClickedOnRecord(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentCellRecordViewHolder =
        ContentCellRecordViewHolder.newInstance(parent)

    override fun onBindViewHolder(holder: ContentCellRecordViewHolder, position: Int) {
        items[position].let {
            holder.bind(
                it.content,
                historyStateHelper.getContentHistoryState(it.content)
            )
        }

        // Holders are recycled, so the listener is set again on every bind.
        holder.itemView.setOnClickListener {
            // Reads the position at click time, not the bound one, so moved items report where
            // they are now.
            listener.userHasClickedOnRecord(holder.adapterPosition)
        }
    }

    override fun getItemCount(): Int = items.size
}
