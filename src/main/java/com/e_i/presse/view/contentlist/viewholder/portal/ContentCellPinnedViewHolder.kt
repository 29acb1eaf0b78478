/*
 * Pinned content cell. bindView runs the regular bind, then sets the container's bottom margin.
 * The overrides move the headline into its own TextView and load a larger image that is dimmed
 * once read. Text is white and drawable spans align to the baseline.
 */
package com.e_i.presse.view.contentlist.viewholder.portal

import android.text.style.DynamicDrawableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.extensions._toPixelFromDp
import com.e_i.presse.helpers.contenthistory.HistoryState
import com.e_i.presse.utils.ImageUtils
import com.e_i.presse.view.contentlist.viewholder.ContentCellRegularViewHolder
import com.e_i.presse.view.utils.ImageLoadingUtils

class ContentCellPinnedViewHolder private constructor(itemView: View, listener: ContentCellRegularViewHolder.Listener?) : ContentCellRegularViewHolder(itemView, listener) {

    /**
     * findViewById may return null if the layout lacks the id, which is why every use below goes
     * through ?.
     */
    private val container = itemView.findViewById<ConstraintLayout>(R.id.container)
    private val headlineTextView = itemView.findViewById<TextView>(R.id.tv_headline)

    /**
     * The container gets a bottom margin of 8dp, converted to pixels, only when putBottomMargin is
     * true; otherwise the margin is reset to 0, so recycled holders do not keep a stale margin.
     * Layout params that are not MarginLayoutParams are left untouched.
     */
    fun bindView(content: ContentLight, historyState: HistoryState, putBottomMargin: Boolean) {
        bind(content, historyState)

        container?.run {
            layoutParams?.run {
                (this as? ViewGroup.MarginLayoutParams)?.bottomMargin = if (putBottomMargin) 8._toPixelFromDp(itemView.context) else 0
            }
        }
    }

    override fun setHeadlineAndTitle(headline: String?,
                                     title: String,
                                     historyState: HistoryState,
                                     addRestrictedIcon: Boolean,
                                     isOngoingLive: Boolean,
                                     contentSkin: String?) {
        // Null goes to the base so it does not render the headline; the headline is shown only in
        // headlineTextView.
        super.setHeadlineAndTitle(null, title, historyState, addRestrictedIcon, isOngoingLive, contentSkin)
        headlineTextView?.run {
            // A null headline gives empty text, but the view stays visible.
            text = headline
        }
    }

    override fun setImage(imageUrl: String?, imageDescription: String?, historyState: HistoryState) {
        if (!imageUrl.isNullOrEmpty()) {
            imageView?.run { visibility= View.VISIBLE }
            // Tablets get the header-format URL; phones get the big-display format.
            ImageLoadingUtils.loadImageFromUrl(imageView, if (isTablet) ImageUtils.getUrlForContentHeaderDisplay(imageUrl, true) else ImageUtils.getUrlForBigDisplay(imageUrl), R.drawable.sh_placeholder, ImageView.ScaleType.CENTER_CROP)

            // Alpha is set in both branches because holders are recycled: a holder bound to read
            // content would otherwise stay at 0.6 for unread content.
            if (historyState ==HistoryState.READ) {
                imageView?.run { alpha = 0.6f }
            }
            else {
                imageView?.run { alpha = 1.0f }
            }
        }
        else {
            // With no image, visibility comes from the base's noImageVisibility, and alpha keeps
            // whatever value it had.
            imageView?.run { visibility = noImageVisibility() }
        }
        // Set in both branches, so a null description clears the previous one.
        imageView?.run { contentDescription = imageDescription }
    }

    override fun getTextColor(historyState: HistoryState): Int {
        return R.color.invariant_white
    }

    /**
     * Inline icons in the title sit on the text baseline.
     */
    override fun getDrawableSpanAlignment(): Int {
        return DynamicDrawableSpan.ALIGN_BASELINE
    }

    companion object {
        fun newInstance(parent: ViewGroup, listener: ContentCellRegularViewHolder.Listener): ContentCellPinnedViewHolder {
            return ContentCellPinnedViewHolder(
                    ViewUtils.inflateView(
                            parent,
                            R.layout.content_cell_pinned_layout
                    ),
                    listener
            )
        }
    }
}
