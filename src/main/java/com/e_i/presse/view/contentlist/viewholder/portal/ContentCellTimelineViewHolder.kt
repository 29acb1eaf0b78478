/*
 * Timeline variant of the regular content cell that keeps the parent's binding and adds a time
 * label and its own handling of the headline. bind runs the parent bind first, then writes either
 * a clock time or a full date into tv_time. setHeadlineAndTitle gives the parent a null headline
 * and shows the headline in its own tv_headline view.
 */
package com.e_i.presse.view.contentlist.viewholder.portal

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.layout.BlockModel
import com.e_i.presse.core.extensions._isSameDay
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.contenthistory.HistoryState
import com.e_i.presse.view.contentlist.viewholder.ContentCellRegularViewHolder
import com.e_i.presse.view.utils.DateToStringUtils

import java.util.Date

open class ContentCellTimelineViewHolder(itemView: View, listener: ContentCellRegularViewHolder.Listener) : ContentCellRegularViewHolder(itemView, listener) {

    companion object {
        fun newInstance(parent: ViewGroup, listener: ContentCellRegularViewHolder.Listener) = ContentCellTimelineViewHolder(ViewUtils.inflateView(parent, R.layout.content_cell_timeline_layout), listener)
    }

    private val hoursTextView : TextView? = itemView.findViewById(R.id.tv_time)
    private val headlineTextView : TextView? = itemView.findViewById(R.id.tv_headline)

    override fun bind(content: ContentLight, historyState: HistoryState, blockModel: BlockModel?, skinKey: String?) {
            super.bind(content, historyState, blockModel, skinKey)
        // publicationDate takes priority, and content.date is the fallback only when it is null.
        var date = content.publicationDate
        if (date == null)
            date = content.date

        // The date is compared with a fresh Date() on each bind. Content published today shows
        // only the time string, and an older date shows the local standard format, so a row
        // rebound after midnight switches format.
        hoursTextView?.text = if (date._isSameDay(Date())) DateToStringUtils.getTimeString(date) else DateToStringUtils.getLocalStandardFormat(date)
    }

    override fun setHeadlineAndTitle(headline: String?, title: String, historyState: HistoryState, addRestrictedIcon: Boolean, isOngoingLive: Boolean, contentSkin: String?) {
        super.setHeadlineAndTitle(null, title, historyState, addRestrictedIcon, isOngoingLive, contentSkin)
        // When the headline is null or empty it is made INVISIBLE rather than GONE, so the row
        // keeps the headline's space.
        if (!headline.isNullOrEmpty()) {
            headlineTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null) // remove any icon added by the parent
            headlineTextView?.compoundDrawablePadding = 0
            headlineTextView?.gravity = Gravity.LEFT
            headlineTextView?.text = headline
            headlineTextView?.visibility = View.VISIBLE
        }
        else
            headlineTextView?.visibility = View.INVISIBLE
    }

}
