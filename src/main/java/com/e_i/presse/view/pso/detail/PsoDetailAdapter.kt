/*
 * Turns the view model's list of event-detail items into rows. Header items go to
 * PsoDetailHeaderViewHolder, with or without an image. Ad and logo items become empty views. Every
 * other item becomes a titled block of text lines, built according to its type. Setting items or
 * zoomLevel redraws every row through notifyDataSetChanged, and each bind passes on the zoom so
 * that text sizes follow it. Clicks on lines reach the Listener with a URL or a title.
 */
package com.e_i.presse.view.pso.detail

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.R
import com.e_i.presse.businessmodel.pso.`object`.Filter
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.common.CustomTextView
import com.e_i.presse.view.pso.viewholder.PsoViewHolderBase
import com.e_i.presse.view.pso.viewholder.detail.PsoDetailHeaderViewHolder

/**
 * The blocks of a leisure-event page: header, sharing, place and dates, texts, booking, ticketing, group and
 * ready-made searches. The ad slot stays empty: no ad is served.
 */
class PsoDetailAdapter(private val listener: Listener) : RecyclerView.Adapter<PsoViewHolderBase<PsoDetailViewModel.PsoDetailItem>>() {

    /**
     * Each assignment replaces the whole list and rebinds every row, with no diffing.
     */
    var items: List<PsoDetailViewModel.PsoDetailItem> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * When it is null, bind skips resizing and the text keeps whatever size its views already
     * have.
     */
    var zoomLevel: Float? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = items.size

    /**
     * Example: a HeaderItem whose image is null gets TYPE_HEADER_NO_IMAGE, so its holder is
     * created without the image part.
     */
    override fun getItemViewType(position: Int): Int = when (val item = items[position]) {
        is PsoDetailViewModel.HeaderItem -> if (item.image != null) TYPE_HEADER else TYPE_HEADER_NO_IMAGE
        is PsoDetailViewModel.DfpAdItem, is PsoDetailViewModel.LogoItem -> TYPE_EMPTY
        else -> TYPE_TEXT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PsoViewHolderBase<PsoDetailViewModel.PsoDetailItem> =
            when (viewType) {
                // The second argument is true only for TYPE_HEADER, which tells the header holder
                // whether to show an image.
                TYPE_HEADER, TYPE_HEADER_NO_IMAGE -> PsoDetailHeaderViewHolder.newInstance(parent, viewType == TYPE_HEADER, listener)
                // A bare View with no content, whose bind does nothing, so ad and logo items take
                // no visible space.
                TYPE_EMPTY -> EmptyViewHolder(View(parent.context))
                else -> TextBlockViewHolder(ViewUtils.inflateView(parent, R.layout.pso_detail_block_layout), listener)
            }

    override fun onBindViewHolder(holder: PsoViewHolderBase<PsoDetailViewModel.PsoDetailItem>, position: Int) {
        // The current zoom goes with every bind, so rows that scroll into view later also get the
        // right text size.
        holder.bind(items[position], zoomLevel)
    }

    private class EmptyViewHolder(view: View) : PsoViewHolderBase<PsoDetailViewModel.PsoDetailItem>(view) {
        override fun bind(item: PsoDetailViewModel.PsoDetailItem, zoomLevel: Float?) {}
    }

    /**
     * A titled block of lines; lines with a link open it.
     */
    private class TextBlockViewHolder(view: View, private val listener: Listener) : PsoViewHolderBase<PsoDetailViewModel.PsoDetailItem>(view) {

        private val titleTextView: CustomTextView = view.findViewById(R.id.tv_block_title)
        private val linesLayout: LinearLayout = view.findViewById(R.id.block_lines_layout)

        override fun bind(item: PsoDetailViewModel.PsoDetailItem, zoomLevel: Float?) {
            val context = itemView.context
            // A recycled holder still has the previous item's lines, so they are removed before
            // the new ones are added.
            linesLayout.removeAllViews()
            // Stays null for items that do not set it, which hides the title view below.
            var title: String? = null
            when (item) {
                is PsoDetailViewModel.ActionItem -> addLine(context.getString(R.string.pso_detail_share)) { listener.userHasClickedOnShare(item.event.title) }
                is PsoDetailViewModel.LocationAndDateItem -> {
                    addLine(item.date)
                    // Missing parts are dropped. For example, with no location only the address
                    // and city lines are added, after the date.
                    listOfNotNull(item.location, item.address, item.city).forEach { addLine(it) }
                    // The map line, which opens the POI URL, is added only when that URL exists.
                    item.poiUrl?.let { url -> addLine(context.getString(R.string.pso_detail_map)) { listener.userHasClickedOnExternalLink(url) } }
                }
                is PsoDetailViewModel.DataItem -> {
                    title = item.title
                    item.data.forEach { addLine(it) }
                }
                is PsoDetailViewModel.ReservationItem -> {
                    title = context.getString(R.string.pso_detail_reservation_title)
                    // Only the reservation details that are present become lines, under a fixed
                    // title.
                    listOfNotNull(item.deadLine, item.phone, item.place).forEach { addLine(it) }
                }
                is PsoDetailViewModel.TicketingItem -> addLine(context.getString(R.string.pso_detail_ticketing)) { listener.userHasClickedOnExternalLink(item.ticketingLink) }
                is PsoDetailViewModel.GroupItem -> addLine(item.label) { listener.userHasClickedOnFilter(item.url) }
                is PsoDetailViewModel.FilterItem -> {
                    title = item.title
                    item.filters.forEach { filter: Filter -> addLine(filter.label) { listener.userHasClickedOnFilter(filter.url) } }
                }
            }
            titleTextView.text = title
            // Both null and empty titles hide the title view, so blocks without a title take no
            // space for one.
            titleTextView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
            // Runs after the lines are added, so the new lines are resized along with the title.
            zoomLevel?.let { handleZoomLevelChange(it) }
        }

        override fun handleZoomLevelChange(zoomLevel: Float) {
            titleTextView.setTextSizeWithZoom(zoomLevel)
            // Assumes every child was added by addLine and is therefore a CustomTextView.
            for (i in 0 until linesLayout.childCount) (linesLayout.getChildAt(i) as CustomTextView).setTextSizeWithZoom(zoomLevel)
        }

        private fun addLine(text: String, onClick: (() -> Unit)? = null) {
            val line = ViewUtils.inflateView(linesLayout, R.layout.pso_detail_line_layout) as CustomTextView
            line.text = text
            // Only lines with an action get the highlight color and a click listener; the others
            // keep the layout's default look.
            onClick?.let { action ->
                line.setTextColor(line.context.getColor(R.color.pso_highlight))
                line.setOnClickListener { action() }
            }
            linesLayout.addView(line)
        }
    }

    interface Listener {
        fun userHasClickedOnImage()
        fun userHasClickedOnShare(title: String)
        fun userHasClickedOnExternalLink(url: String)
        fun userHasClickedOnFilter(url: String)
    }

    companion object {
        /**
         * These values only need to be distinct from each other; they are the view types returned
         * by getItemViewType.
         */
        private const val TYPE_HEADER = 0
        private const val TYPE_HEADER_NO_IMAGE = 1
        private const val TYPE_TEXT = 2
        private const val TYPE_EMPTY = 3
    }
}
