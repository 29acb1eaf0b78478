/*
 * One content row inside a folder's nested list. It reuses the regular cell binding, drops the
 * headline and preview, and flips its own read-later selection before reporting it with both the
 * item and parent positions. handleBottomPadding lets FolderAdapter add space under the last row
 * and take it away again when the holder is reused. The parent position is fixed at construction,
 * and FolderAdapter wraps the listener to correct it when a tap happens.
 */
package com.e_i.presse.view.contentlist.viewholder

import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.layout.BlockModel
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.extensions._toPixelFromDp
import com.e_i.presse.helpers.contenthistory.HistoryState

open class ContentCellFolderItemViewHolder(
    itemView: View,
    private val parentAdapterPosition: Int,
    private val listener: ContentCellFolderHeaderViewHolder.Listener
) : ContentCellRegularViewHolder(itemView, listener) {
    companion object {
        fun newInstance(
            parent: ViewGroup,
            parentAdapterPosition: Int,
            listener: ContentCellFolderHeaderViewHolder.Listener
        ): ContentCellFolderItemViewHolder = ContentCellFolderItemViewHolder(
            ViewUtils.inflateView(parent, R.layout.content_cell_folder_item_layout),
            parentAdapterPosition,
            listener
        )
    }

    /**
     * Nullable, so a layout without this id skips the padding changes.
     */
    val container : ConstraintLayout? = itemView.findViewById(R.id.container)

    /**
     * Read once at construction, so handleBottomPadding(false) can restore it after the 16dp
     * padding was set on a recycled holder.
     */
    private val initialBottomPadding: Int = container?.paddingBottom ?: 0

    override fun bind(
        content: ContentLight,
        historyState: HistoryState,
        blockModel: BlockModel?,
        skinKey: String?
    ) {
        super.bind(content, historyState, blockModel, skinKey)
        // The handler is replaced on every bind, so only one stays attached to the icon.
        readLaterImageView?.setOnClickListener { view ->
            if (view == readLaterImageView) {
                // The selection is flipped first, so the listener gets the new state, and then the
                // icon is retinted to match it.
                view.isSelected = !view.isSelected
                // adapterPosition is read at tap time; the parent position is the one given at
                // construction.
                listener.userHasClickedOnFolderReadLater(adapterPosition, parentAdapterPosition, view.isSelected)
                tintReadLaterIcon()
            }
        }
    }

    /**
     * true applies 16dp. false restores the bottom padding the container had when the holder was
     * created.
     */
    fun handleBottomPadding(putBottomPadding: Boolean) {
        // Only the bottom padding changes; the 16dp is turned into pixels using the container's
        // context.
        container?.setPadding(
            container.paddingLeft,
            container.paddingTop,
            container.paddingRight,
            if (putBottomPadding) 16._toPixelFromDp(container.context) else initialBottomPadding
        )
    }

    /**
     * Left empty so folder items show no preview.
     */
    override fun setPreview(preview: String?, historyState: HistoryState) {}

    override fun setHeadlineAndTitle(
        headline: String?,
        title: String,
        historyState: HistoryState,
        addRestrictedIcon: Boolean,
        isOngoingLive: Boolean,
        contentSkin: String?
    ) {
        // Passes null as the headline, so folder items show only their title.
        super.setHeadlineAndTitle(
            null,
            title,
            historyState,
            addRestrictedIcon,
            isOngoingLive,
            contentSkin
        )
    }
}
