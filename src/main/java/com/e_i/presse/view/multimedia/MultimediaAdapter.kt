/*
 * Binds paged feed items into multimedia cards for one format and passes user actions back to the
 * hosting screen. Each ContentItem is bound through a MultimediaViewHolderBase with the adapter's
 * format type and the content's navigation history state. A card click and a read-later toggle
 * both reach the Listener, the first from this adapter and the second relayed from the view
 * holder. Items that are not ContentItem are left unbound here.
 */
package com.e_i.presse.view.multimedia

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.BaseApplication
import com.e_i.presse.repository.content.`object`.ContentItem
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.view.PagedListWithLoaderAdapterBase
import com.e_i.presse.view.menu.viewitem.FormatType
import com.e_i.presse.view.multimedia.viewholder.MultimediaViewHolder
import com.e_i.presse.view.multimedia.viewholder.MultimediaViewHolderBase
import com.e_i.presse.view.utils.ContentUtils

class MultimediaAdapter(private val formatType: FormatType, private val listener: Listener) :
    PagedListWithLoaderAdapterBase<ItemBase>(listener, ContentUtils.DIFF_CALLBACK),
    MultimediaViewHolderBase.Listener {

    interface Listener : PagedListWithLoaderAdapterListener {
        fun userHasClickedOnMultimediaContent(position: Int)
        fun userHasClickedOnReadLaterButton(position: Int, isSelected: Boolean)
    }

    /**
     * Every position reports view type 0, and getViewHolder ignores viewType, so all rows use
     * MultimediaViewHolder.
     */
    override fun getItemViewType(position: Int, item: ItemBase?) = 0

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int, item: ItemBase?) {
        if (item is ContentItem) {
            val itemContent = item.content
            // The cast assumes every holder came from getViewHolder; any other holder type would
            // throw ClassCastException.
            holder as MultimediaViewHolderBase
            holder.bind(
                formatType,
                itemContent,
                BaseApplication.getApplication().navigationHistoryHelper.getContentHistoryState(
                    itemContent
                )
            )
            holder.itemView.setOnClickListener {
                // adapterPosition is read when the click happens rather than capturing position,
                // so the reported index stays current after items shift without a rebind.
                listener.userHasClickedOnMultimediaContent(holder.adapterPosition)
            }
        }
    }

    override fun getViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        MultimediaViewHolder.newInstance(parent, this)

    override fun userHasClickedOnReadLaterButton(position: Int, isSelected: Boolean) {
        listener.userHasClickedOnReadLaterButton(position, isSelected)
    }

}
