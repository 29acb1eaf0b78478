/*
 * A list row that reuses the regular cell binding and adds two things: a highlighted keyword
 * label, and a "see all" tap that reports the row position to its listener. It also forces white
 * text, drops the restricted icon, leaves the read-later icon untinted, and shows a stretched
 * placeholder when there is no image. Rows are built through newInstance, which inflates the
 * alternate layout.
 */
package com.e_i.presse.view.contentlist.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.layout.BlockModel
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.contenthistory.HistoryState
import com.e_i.presse.utils.ImageUtils
import com.e_i.presse.view.utils.ImageLoadingUtils

class ContentCellAlternateViewHolder(
    itemView: View,
    private val listener: Listener
) : ContentCellRegularViewHolder(itemView, listener) {

    /**
     * Extends the regular listener, so one object receives both the regular cell events and the
     * see-all click.
     */
    interface Listener : ContentCellRegularViewHolder.Listener {
        fun userHasClickedOnAlternateContentSeeAll(position: Int)
    }

    companion object {
        fun newInstance(
            parent: ViewGroup,
            listener: Listener
        ): ContentCellAlternateViewHolder = ContentCellAlternateViewHolder(
            ViewUtils.inflateView(parent, R.layout.content_cell_alternate_layout), listener
        )
    }

    /**
     * Both lookups are nullable, so a layout without these ids still binds and the safe calls
     * below do nothing.
     */
    private val highlightedHeadlineTextView: TextView? = itemView.findViewById(R.id.tv_highlighted_headline)
    private val seeAllTextView: TextView? = itemView.findViewById(R.id.tv_see_all)

    override fun bind(
        content: ContentLight,
        historyState: HistoryState,
        blockModel: BlockModel?,
        skinKey: String?
    ) {
        super.bind(content, historyState, blockModel, skinKey)
        // A missing keyword or name sets the text to null, which clears text left from an earlier
        // binding of a recycled holder.
        highlightedHeadlineTextView?.text = content.highlightedKeyword?.name
        seeAllTextView?.setOnClickListener {
            // adapterPosition is read when the tap happens, not at bind time, so it follows moves
            // made since binding; a detached holder reports RecyclerView.NO_POSITION (-1).
            listener.userHasClickedOnAlternateContentSeeAll(adapterPosition)
        }
    }

    override fun setHeadlineAndTitle(
        headline: String?,
        title: String,
        historyState: HistoryState,
        addRestrictedIcon: Boolean,
        isOngoingLive: Boolean,
        contentSkin: String?
    ) {
        // Passes false in place of addRestrictedIcon, so the restricted icon is never added on
        // this cell whatever the caller asks.
        super.setHeadlineAndTitle(headline, title, historyState, false, isOngoingLive, contentSkin)
    }

    /**
     * Left empty so the read-later icon keeps its layout styling.
     */
    override fun tintReadLaterIcon() {}

    /**
     * Both colours ignore historyState, so read and unread rows look the same.
     */
    override fun getTextColor(historyState: HistoryState): Int = R.color.invariant_white
    override fun getHeadlineTextColor(historyState: HistoryState): Int = R.color.invariant_white

    override fun setImage(imageUrl: String?, imageDescription: String?, historyState: HistoryState) {
        if (imageUrl.isNullOrEmpty()) {
            // FIT_XY stretches the placeholder to the whole image area.
            imageView?.scaleType = ImageView.ScaleType.FIT_XY
            imageView?.setImageResource(R.drawable.sh_placeholder)
        } else {
            ImageLoadingUtils.loadImageFromUrl(
                imageView,
                ImageUtils.getUrlForContentHeaderDisplay(imageUrl, isTablet),
                R.drawable.sh_placeholder,
                ImageView.ScaleType.CENTER_CROP
            )
        }
        // A null description clears any contentDescription the view already had.
        imageView?.contentDescription = imageDescription
    }
}
