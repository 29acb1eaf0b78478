/*
 * Fills a row with one LinkView per ListLinkItem and reports each tap as the row's adapter
 * position plus the link's index in the list. Each bind rebuilds the links from scratch. It then
 * sets the top padding from whether the row comes first and the background from the block model.
 */
package com.e_i.presse.view.contentlist.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.layout.BlockModel
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.repository.content.`object`.ListLinkItem
import com.e_i.presse.view.common.LinkView

/**
 * The links shown above a list, one per skin, each titled with its skin's short title.
 */
class ListLinkViewHolder private constructor(itemView: View, private val listener: Listener) : RecyclerView.ViewHolder(itemView) {

    interface Listener {
        fun userHasClickedOnListLink(position: Int, relatedPosition: Int)
    }

    private val linksLayout: LinearLayout? = itemView.findViewById(R.id.ll_links)

    /**
     * No block model and not the first row: no top padding and the plain background.
     */
    fun bind(links: List<ListLinkItem>) = bind(null, links, false)

    fun bind(blockModel: BlockModel?, links: List<ListLinkItem>, isFirstRow: Boolean) {
        // A recycled row still holds the links of its last bind, so they are removed before the
        // new ones are added.
        linksLayout?.removeAllViews()
        links.forEachIndexed { index, link ->
            linksLayout?.addView(LinkView(itemView.context).apply {
                // The skin key stands in when there is no skin or its short title is null.
                text = link.skin?.shortTitle ?: link.link.skinKey
                // adapterPosition is read when tapped, so it gives the row's current place; index
                // is the link's place in links, 2 for the third link.
                setOnClickListener { listener.userHasClickedOnListLink(adapterPosition, index) }
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                // Each link gets an end margin to space it from the next one.
                marginEnd = itemView.resources.getDimensionPixelOffset(R.dimen.normal_margin_100)
            })
        }
        // Only the first row gets a top padding; others are set back to 0, which also resets a
        // recycled row that was first before.
        itemView.setPadding(0, if (isFirstRow) itemView.resources.getDimensionPixelOffset(R.dimen.normal_margin_100) else 0, 0, 0)
        // Gallery and magazine blocks get background_alt, as in ReadMoreViewHolder, so the links
        // blend with their block.
        itemView.setBackgroundColor(
            ContextCompat.getColor(
                itemView.context,
                if (blockModel == BlockModel.GALLERY || blockModel == BlockModel.MAGAZINE) R.color.background_alt else R.color.background
            )
        )
    }

    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener) =
            ListLinkViewHolder(ViewUtils.inflateView(parent, R.layout.list_link_layout), listener)
    }
}
