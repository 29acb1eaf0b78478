/*
 * Adapts the regular content cell for items shown inside a nested grid cell. It sends read-later
 * toggles to the custom-cell listener with both the item position and the parent row position. It
 * also turns off preview text and icon tinting, and fixes the headline color to R.color.main and
 * the text color to R.color.invariant_white.
 */
package com.e_i.presse.view.contentlist.viewholder.custom

import android.view.View

import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.layout.BlockModel
import com.e_i.presse.helpers.contenthistory.HistoryState
import com.e_i.presse.view.contentlist.viewholder.ContentCellRegularViewHolder

/**
 * Abstract ViewHolder for regular content item to be displayed in a CustomCellViewHolder
 * (e.g. Gallery, Magazines)
 * */
abstract class CustomCellItemViewHolder(
    itemView: View,
    val parentAdapterPosition: Int,
    val listener: CustomCellViewHolder.Listener
) : ContentCellRegularViewHolder(itemView, listener) {

    override fun bind(
        content: ContentLight,
        historyState: HistoryState,
        blockModel: BlockModel?,
        skinKey: String?
    ) {
        super.bind(content, historyState, blockModel, skinKey)

        // This is registered after super.bind, so it replaces any click listener set earlier on
        // that view. The selected flag is flipped before the listener call, so the listener
        // receives the new state.
        readLaterImageView?.setOnClickListener {
            it.isSelected = !it.isSelected
            listener.userHasClickedOnCustomCellReadLater(
                position = adapterPosition,
                parentPosition =  parentAdapterPosition,
                isSelected = it.isSelected
            )
            tintReadLaterIcon()
        }
    }

    override fun setPreview(preview: String?, historyState: HistoryState) {
        // Do nothing
    }

    override fun tintReadLaterIcon() {
        // Do nothing
    }

    override fun getHeadlineTextColor(historyState: HistoryState): Int = R.color.main

    override fun getTextColor(historyState: HistoryState): Int = R.color.invariant_white
}
