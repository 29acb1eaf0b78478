/*
 * Timeline content cell that keeps every behaviour of ContentCellTimelineViewHolder and differs
 * only in the layout it inflates; the private constructor makes newInstance the only way to build
 * one.
 */
package com.e_i.presse.view.contentlist.viewholder.portal

import android.view.View
import android.view.ViewGroup

import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.contentlist.viewholder.ContentCellRegularViewHolder

class ContentCellTimelineFadedViewHolder private constructor(itemView: View, listener: ContentCellRegularViewHolder.Listener) : ContentCellTimelineViewHolder(itemView, listener) {

    companion object {
        fun newInstance(parent: ViewGroup, listener: ContentCellRegularViewHolder.Listener) = ContentCellTimelineFadedViewHolder(ViewUtils.inflateView(parent, R.layout.content_cell_timeline_faded_layout), listener)
    }

}
