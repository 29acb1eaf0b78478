/*
 * Shows a `RecordSetsItem`: a title, an optional subtitle, and one inflated section for each
 * record set. Each section holds its own vertical `RecyclerView` of records and a "more" link. A
 * record tap is sent on with its index counted over all the sets, found by adding the number of
 * records in the earlier sets.
 */
package com.e_i.presse.view.contentlist.viewholder.portal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.skin.SkinThemeHelper
import com.e_i.presse.repository.portal.items.RecordSetsItem
import com.e_i.presse.view.common.LinkView

/**
 * A records block ("carnet"): its sets of records, each with its title and "more" link. A record
 * goes to the listener with its index among the records of all sets, a "more" link with the index
 * of its set.
 */
class RecordSetsViewHolder private constructor(itemView: View, private val listener: Listener) : PortalViewHolderBase<RecordSetsItem>(itemView) {

    interface Listener {
        fun userHasClickedOnRecord(position: Int, subPosition: Int)
        fun userHasClickedOnLink(position: Int, subPosition: Int)
    }

    private val titleTextView: TextView? = itemView.findViewById(R.id.tv_title)
    private val subtitleTextView: TextView? = itemView.findViewById(R.id.tv_subtitle)
    private val setsLayout: LinearLayout? = itemView.findViewById(R.id.ll_record_sets)

    override fun bindView(item: RecordSetsItem) {
        titleTextView?.text = item.title
        subtitleTextView?.text = item.subTitle
        subtitleTextView?.visibility = if (item.subTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Sections are rebuilt on every bind, so a recycled holder does not keep those of its last
        // item.
        setsLayout?.removeAllViews()
        // Running count of the records in the sets before the one being built.
        var firstRecordIndex = 0
        item.recordSetItems.forEachIndexed { setIndex, recordSet ->
            val offset = firstRecordIndex
            // The parent is passed so the layout params are built for it, but the view is not
            // attached yet; it is added at the end of this loop.
            val setView = LayoutInflater.from(itemView.context).inflate(R.layout.portal_record_set_item_layout, setsLayout, false)
            setView.findViewById<TextView>(R.id.tv_title)?.text = recordSet.title
            setView.findViewById<RecyclerView>(R.id.rv_records)?.apply {
                layoutManager = LinearLayoutManager(itemView.context)
                // Each set gets its own adapter over a new mutable copy of its records.
                adapter = RecordsAdapter(recordSet.records.toMutableList(), object : RecordsAdapter.Listener {
                    override fun userHasClickedOnRecord(position: Int) {
                        // `adapterPosition` here is that of this row in the portal list, not of
                        // the record in the inner list.
                        listener.userHasClickedOnRecord(adapterPosition, offset + position)
                    }
                })
            }
            setView.findViewById<LinkView>(R.id.v_more_link)?.apply {
                link = recordSet.moreLink
                visibility = if (recordSet.moreLink != null) View.VISIBLE else View.GONE
                // The link reports the set's own index, not a record offset.
                setOnClickListener { listener.userHasClickedOnLink(adapterPosition, setIndex) }
            }
            setsLayout?.addView(setView)
            // The count moves on only after the set is built, so the callbacks of this set keep
            // their captured offset.
            firstRecordIndex += recordSet.records.size
        }
    }

    /**
     * Only the row's background and main title are skinned; the subtitle and the section titles
     * keep their layout colours.
     */
    override fun applySkin(skinTheme: SkinThemeHelper.SkinTheme) {
        itemView.setBackgroundColor(skinTheme.backgroundColor)
        titleTextView?.setTextColor(skinTheme.textColor)
    }

    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener) =
            RecordSetsViewHolder(ViewUtils.inflateView(parent, R.layout.portal_record_sets_layout), listener)
    }
}
