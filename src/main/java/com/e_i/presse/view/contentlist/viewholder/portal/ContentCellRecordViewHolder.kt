/*
 * Record cell built with a null listener. It runs the regular bind and then fills a date line from
 * the content's date. The headline is moved out of the base title into its own TextView, which is
 * hidden when the headline is null or empty.
 */
package com.e_i.presse.view.contentlist.viewholder.portal

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.layout.BlockModel
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.contenthistory.HistoryState
import com.e_i.presse.view.contentlist.viewholder.ContentCellRegularViewHolder
import com.e_i.presse.view.utils.DateToStringUtils

/**
 * The base holder gets no listener for this cell.
 */
class ContentCellRecordViewHolder(itemView: View) : ContentCellRegularViewHolder(itemView, null) {

    private val headlineTextView = itemView.findViewById<TextView>(R.id.tv_headline)
    private val dateTextView = itemView.findViewById<TextView>(R.id.tv_date)

    override fun bind(
            content: ContentLight,
            historyState: HistoryState,
            blockModel: BlockModel?,
            skinKey: String?
    ) {
        super.bind(content, historyState, blockModel, skinKey)

        // Runs after the base bind, so the date is formatted by DateToStringUtils and written
        // last.
        dateTextView?.text = DateToStringUtils.getDateString(content.date)
    }

    override fun setHeadlineAndTitle(
            headline: String?,
            title: String,
            historyState: HistoryState,
            addRestrictedIcon: Boolean,
            isOngoingLive: Boolean,
            contentSkin: String?
    ) {
        // Null goes to the base so the headline appears only in headlineTextView.
        super.setHeadlineAndTitle(null, title, historyState, addRestrictedIcon, isOngoingLive,
                contentSkin)

        // Both branches set visibility, so a recycled holder never shows a stale headline or stays
        // hidden.
        if (headline.isNullOrEmpty()) {
            headlineTextView?.visibility = View.GONE
        }
        else {
            headlineTextView?.text = headline
            headlineTextView?.visibility = View.VISIBLE
        }
    }

    companion object {
        fun newInstance(parent: ViewGroup): ContentCellRecordViewHolder {
            return ContentCellRecordViewHolder(
                    ViewUtils.inflateView(
                            parent,
                            R.layout.content_cell_record_layout
                    )
            )
        }
    }
}
