/*
 * A header-style cell with a larger image, offered with or without an image area through two
 * factory methods. When there is no image URL the image view is removed from the layout. Otherwise
 * it is shown and filled with a center-cropped image at header display size. Inline icons in the
 * text sit on the baseline.
 */
package com.e_i.presse.view.contentlist.viewholder

import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.contenthistory.HistoryState
import com.e_i.presse.utils.ImageUtils
import com.e_i.presse.view.utils.ImageLoadingUtils

open class ContentCellHeaderViewHolder(itemView: View, listener: Listener) : ContentCellRegularViewHolder(itemView, listener) {

    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener): ContentCellHeaderViewHolder
                = ContentCellHeaderViewHolder(ViewUtils.inflateView(parent, R.layout.content_cell_header_layout), listener)

        fun newInstanceNoImage(parent: ViewGroup, listener: Listener): ContentCellHeaderViewHolder
                = ContentCellHeaderViewHolder(ViewUtils.inflateView(parent, R.layout.content_cell_header_no_image_layout), listener)
    }

    override fun setImage(imageUrl: String?, imageDescription: String?, historyState: HistoryState) {
        if (imageUrl.isNullOrEmpty()) {
            // GONE lets the layout close up the image space.
            imageView?.visibility = View.GONE
        } else {
            // Made visible again because a recycled holder may have been hidden on a previous
            // bind.
            imageView?.visibility = View.VISIBLE
            ImageLoadingUtils.loadImageFromUrl(imageView, ImageUtils.getUrlForContentHeaderDisplay(imageUrl, isTablet), R.drawable.sh_placeholder, ImageView.ScaleType.CENTER_CROP)
        }
        // A null description clears any previous contentDescription.
        imageView?.contentDescription = imageDescription
    }

    override fun getDrawableSpanAlignment(): Int = ImageSpan.ALIGN_BASELINE
}
