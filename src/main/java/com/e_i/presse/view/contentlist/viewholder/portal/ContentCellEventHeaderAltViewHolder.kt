/*
 * Event header cell that keeps all of ContentCellEventHeaderViewHolder's binding and only inflates
 * a different layout. With the constructor private, newInstance is the only way to build one.
 */
package com.e_i.presse.view.contentlist.viewholder.portal

import android.view.View
import android.view.ViewGroup
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.contentlist.viewholder.ContentCellRegularViewHolder

class ContentCellEventHeaderAltViewHolder private constructor(itemView: View, listener: ContentCellRegularViewHolder.Listener) : ContentCellEventHeaderViewHolder(itemView, listener) {

    companion object {
        fun newInstance(parent: ViewGroup, listener: ContentCellRegularViewHolder.Listener): ContentCellEventHeaderAltViewHolder {
            return ContentCellEventHeaderAltViewHolder(ViewUtils.inflateView(parent, R.layout.content_cell_event_header_alt_layout),
                    listener)
        }
    }

}
