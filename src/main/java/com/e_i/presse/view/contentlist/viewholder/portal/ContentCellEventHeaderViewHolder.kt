/*
 * Event header cell. It reuses ContentCellRegularViewHolder's binding but loads a header-sized
 * image and shows white headline and body text whatever the read state. The read-later icon tint
 * step does nothing here. The class is open so a subclass can keep this behavior with another
 * layout.
 */
package com.e_i.presse.view.contentlist.viewholder.portal

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.contenthistory.HistoryState
import com.e_i.presse.utils.ImageUtils
import com.e_i.presse.view.contentlist.viewholder.ContentCellRegularViewHolder
import com.e_i.presse.view.utils.ImageLoadingUtils

@SuppressLint("ClickableViewAccessibility")
open class ContentCellEventHeaderViewHolder(itemView: View, listener: ContentCellRegularViewHolder.Listener) : ContentCellRegularViewHolder(itemView, listener) {

    override fun setImage(imageUrl: String?, imageDescription: String?, historyState: HistoryState) {
        // The base image handling runs first, including its handling of null. Then any non-null
        // URL is loaded again in the header format.
        super.setImage(imageUrl, imageDescription, historyState)

        // An empty string passes this check, unlike the isNullOrEmpty checks in the other cells.
        if (imageUrl != null) {
            ImageLoadingUtils.loadImageFromUrl(imageView, ImageUtils.getUrlForContentHeaderDisplay(imageUrl, isTablet), R.drawable.sh_placeholder, ImageView.ScaleType.CENTER_CROP)
        }
    }

    /**
     * The empty body turns the base tint step into a no-op for this cell.
     */
    override fun tintReadLaterIcon() {}

    override fun getHeadlineTextColor(historyState: HistoryState): Int {
        return R.color.invariant_white
    }

    override fun getTextColor(historyState: HistoryState): Int {
        return R.color.invariant_white
    }

    companion object {
        fun newInstance(parent: ViewGroup, listener: ContentCellRegularViewHolder.Listener): ContentCellEventHeaderViewHolder {
            return ContentCellEventHeaderViewHolder(
                    ViewUtils.inflateView(
                            parent, R.layout.content_cell_event_header_layout
                    ), listener
            )
        }
    }
}
