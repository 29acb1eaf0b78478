/*
 * A folder row: it binds like a header cell, then lists the folder's contents in a nested vertical
 * RecyclerView, with an optional "see all" row at the end. bind hands the header's adapter
 * position and the folder to FolderAdapter, and setting the folder refreshes the nested list. Item
 * taps and read-later toggles go to the outer listener together with that parent position. The
 * see-all tap becomes userHasClickedOnFolderReadMore. Nested lists share a RecycledViewPool given
 * by the creator, so an item holder can be reused under another folder; that is why the parent
 * position is looked up again when a tap happens.
 */
package com.e_i.presse.view.contentlist.viewholder

import android.annotation.SuppressLint
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.layout.BlockModel
import com.e_i.presse.businessmodel.navigation.Link
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.contenthistory.HistoryState
import com.e_i.presse.repository.portal.items.MoreLinkItem
import com.e_i.presse.view.contentlist.viewholder.portal.MoreLinkViewHolder

/**
 * Private constructor, so callers go through newInstance or newInstanceNoImage.
 */
open class ContentCellFolderHeaderViewHolder private constructor(
    itemView: View,
    listener: Listener,
    private val sharedPool: RecyclerView.RecycledViewPool
) : ContentCellHeaderViewHolder(itemView, listener) {

    interface Listener : ContentCellRegularViewHolder.Listener {
        fun userHasClickedOnFolderContent(position: Int, parentPosition: Int)
        fun userHasClickedOnFolderReadLater(position: Int, parentPosition: Int, isSelected: Boolean)
        fun userHasClickedOnFolderReadMore(position: Int)
    }

    /**
     * Also serves as the see-all row's listener, turning its link tap into a read-more event for
     * the parent row.
     */
    class FolderAdapter(private val listener: ContentCellFolderHeaderViewHolder.Listener) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(),
        MoreLinkViewHolder.Listener {
        companion object {
            private const val FOLDER_CONTENT_ITEM = 0
            private const val FOLDER_VIEW_MORE_ITEM = 1
        }

        /**
         * bind sets this before folder, so the refresh that the folder setter asks for already
         * sees the new parent position.
         */
        var parentAdapterPosition: Int = 0
        var folder: ContentLight.Folder? = null
            @SuppressLint("NotifyDataSetChanged")
            set(value) {
                field = value
                // Asks for a full refresh, since a new folder can differ entirely from the
                // previous one.
                notifyDataSetChanged()
            }

        // One extra "see all" row is appended when the folder has a read-more URL
        override fun getItemCount(): Int = folder?.let {
            // With 3 items and a read-more URL, the count is 4; with a null or empty URL it is 3;
            // with no folder it is 0.
            if (it.readMoreUrl.isNullOrEmpty()) it.items.size else it.items.size + 1
        } ?: 0

        /**
         * Any position at or past items.size is the see-all row: with 3 items, position 3 gets
         * FOLDER_VIEW_MORE_ITEM.
         */
        override fun getItemViewType(position: Int): Int =
            if (folder != null && position > folder!!.items.size - 1) FOLDER_VIEW_MORE_ITEM
            else FOLDER_CONTENT_ITEM

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                FOLDER_VIEW_MORE_ITEM -> MoreLinkViewHolder.newInstance(parent, this)
                else -> {
                    // The holder is assigned in also right after creation; the overrides read it
                    // only when a tap happens, which is after that assignment.
                    lateinit var holder: RecyclerView.ViewHolder
                    // Parent position is read from the list that holds the row at click time.
                    val itemListener = object : ContentCellFolderHeaderViewHolder.Listener by listener {
                        override fun userHasClickedOnFolderContent(position: Int, parentPosition: Int) =
                            listener.userHasClickedOnFolderContent(position, currentParentPosition(holder, parentPosition))

                        override fun userHasClickedOnFolderReadLater(position: Int, parentPosition: Int, isSelected: Boolean) =
                            listener.userHasClickedOnFolderReadLater(
                                position, currentParentPosition(holder, parentPosition), isSelected
                            )
                    }
                    // The parent position in effect at creation is fixed into the holder and
                    // serves as the fallback for currentParentPosition.
                    ContentCellFolderItemViewHolder.newInstance(parent, parentAdapterPosition, itemListener)
                        .also { holder = it }
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is MoreLinkViewHolder) {
                // The see-all row gets a fixed label and a link of UNKNOWN type; its tap ends in
                // userHasClickedOnLink, which does not use the link.
                val link = Link("Voir tout", null, Link.LinkType.UNKNOWN, "")
                holder.bind(MoreLinkItem(null, link, null, null, 0))
            } else if (holder is ContentCellFolderItemViewHolder) {
                // If no folder is set at bind time, the row is left unbound.
                folder?.items?.get(position)?.let { content ->
                    holder.bind(
                        content,
                        BaseApplication.getApplication().navigationHistoryHelper.getContentHistoryState(content)
                    )
                    // Only the row that is last in the whole list gets the extra padding: with 3
                    // items plus a see-all row, itemCount is 4, so item 2 gets 3 == 4, which is
                    // false.
                    holder.handleBottomPadding(position + 1 == itemCount)
                    holder.itemView.setOnClickListener {
                        // Row taps read the holder's position at tap time and this adapter's
                        // parent position.
                        listener.userHasClickedOnFolderContent(holder.adapterPosition, parentAdapterPosition)
                    }
                }
            }
        }


        override fun userHasClickedOnLink(position: Int) {
            // The see-all row's own position is ignored; only the folder row's position is
            // reported.
            listener.userHasClickedOnFolderReadMore(parentAdapterPosition)
        }

        /**
         * Climbs from the holder's view to the RecyclerView that holds it now and takes that
         * list's FolderAdapter parent position; if the view is detached or under another adapter
         * type, the fallback is used.
         */
        private fun currentParentPosition(holder: RecyclerView.ViewHolder, fallback: Int): Int =
            ((holder.itemView.parent as? RecyclerView)?.adapter as? FolderAdapter)?.parentAdapterPosition ?: fallback
    }

    companion object {
        fun newInstance(
            parent: ViewGroup,
            listener: Listener,
            sharedPool: RecyclerView.RecycledViewPool
        ): ContentCellFolderHeaderViewHolder = ContentCellFolderHeaderViewHolder(
            ViewUtils.inflateView(parent, R.layout.content_cell_folder_header_layout), listener, sharedPool
        )

        fun newInstanceNoImage(
            parent: ViewGroup,
            listener: Listener,
            sharedPool: RecyclerView.RecycledViewPool
        ): ContentCellFolderHeaderViewHolder = ContentCellFolderHeaderViewHolder(
            ViewUtils.inflateView(parent, R.layout.content_cell_folder_header_no_image_layout), listener,
            sharedPool
        )
    }

    private val folderRecyclerView: RecyclerView? = itemView.findViewById(R.id.rv_folder)
    /**
     * Gets the listener passed to the constructor, so every nested event reaches the same outer
     * listener.
     */
    private val adapter = FolderAdapter(listener)

    init {
        folderRecyclerView?.layoutManager = LinearLayoutManager(itemView.context)
        // The shared pool lets item holders move between folder rows, which is why parent
        // positions are resolved at tap time.
        folderRecyclerView?.setRecycledViewPool(sharedPool)
        folderRecyclerView?.adapter = adapter
        // Turned off so the inner list does not take part in nested scrolling with the outer list.
        folderRecyclerView?.isNestedScrollingEnabled = false
    }

    override fun bind(content: ContentLight, historyState: HistoryState, blockModel: BlockModel?, skinKey: String?) {
        super.bind(content, historyState, blockModel, skinKey)
        // Records the header row's position at bind time; taps forwarded from its nested rows then
        // carry it.
        adapter.parentAdapterPosition = adapterPosition
        adapter.folder = content.folder
    }

    /**
     * Left empty so folder headers show no preview text.
     */
    override fun setPreview(preview: String?, historyState: HistoryState) {}

    override fun getDrawableSpanAlignment(): Int = ImageSpan.ALIGN_BASELINE
}
