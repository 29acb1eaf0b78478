/*
 * Renders one magazine item inside a custom cell's nested list. The base CustomCellItemViewHolder
 * does the binding and calls these overrides for the headline font, the image and the headline
 * color. newInstance inflates the magazine item layout and hands the parent row's adapter position
 * and listener on to the base.
 */
package com.e_i.presse.view.contentlist.viewholder.custom

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.contenthistory.HistoryState
import com.e_i.presse.utils.ImageUtils
import com.e_i.presse.view.utils.ImageLoadingUtils

class MagazineCellItemViewHolder (
        itemView: View,
        parentAdapterPosition: Int,
        listener: CustomCellViewHolder.Listener
) : CustomCellItemViewHolder(itemView, parentAdapterPosition, listener) {

    override fun getHeadlineTextFont(): Int {
        // Every magazine item uses this one font; nothing here depends on the content.
        return R.font.merriweather_black
    }

    override fun setImage(
            imageUrl: String?,
            imageDescription: String?,
            historyState: HistoryState
    ) {
        // A null or empty URL shows the placeholder.
        if (!imageUrl.isNullOrEmpty()) {
            // The raw URL is first rewritten by ImageUtils for magazine display. The placeholder
            // is shown while the image loads.
            ImageLoadingUtils.loadImageFromUrl(imageView, ImageUtils.getUrlForMagazineDisplay(imageUrl), R.drawable.sh_placeholder, ImageView.ScaleType.CENTER_CROP)
        } else {
            imageView?.setImageResource(R.drawable.sh_placeholder)
        }
        // A null description clears the previous content description.
        imageView?.contentDescription = imageDescription
    }

    /**
     * History state is ignored, so read and unread headlines share the same color.
     */
    override fun getHeadlineTextColor(historyState: HistoryState): Int {
        return R.color.invariant_white
    }

    companion object {
        /**
         * Builds the holder on a freshly inflated magazine item layout inside the given parent.
         */
        fun newInstance(
                parent: ViewGroup,
                parentAdapterPosition: Int,
                listener: CustomCellViewHolder.Listener
        ): MagazineCellItemViewHolder {
            return MagazineCellItemViewHolder(
                    ViewUtils.inflateView(
                            parent,
                            R.layout.content_cell_magazine_item_layout
                    ),
                    parentAdapterPosition,
                    listener
            )
        }
    }
}
