/*
 * Shows a `CtaItem` as a title, a description and a column of `LinkView` buttons built in code on
 * each bind. The buttons pick up the skin as they are created, from the `skinTheme` that
 * `PortalViewHolderBase.bind` sets before calling `bindView`. `applySkin` then colours only the
 * row and its text views.
 */
package com.e_i.presse.view.contentlist.viewholder.portal

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.skin.SkinThemeHelper
import com.e_i.presse.repository.portal.items.CtaItem
import com.e_i.presse.view.common.LinkView

/**
 * A call-to-action block: its title, its text and one button per link; a tap on a button goes to
 * the listener with the block's and the link's positions.
 */
class CtaViewHolder private constructor(itemView: View, private val listener: Listener) : PortalViewHolderBase<CtaItem>(itemView) {

    interface Listener {
        fun userHasClickedOnLink(position: Int, subPosition: Int)
    }

    private val titleTextView: TextView? = itemView.findViewById(R.id.tv_title)
    private val descriptionTextView: TextView? = itemView.findViewById(R.id.tv_description)
    private val linksLayout: LinearLayout? = itemView.findViewById(R.id.ll_links)

    override fun bindView(item: CtaItem) {
        titleTextView?.text = item.title
        titleTextView?.visibility = if (item.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        descriptionTextView?.text = item.description
        // Buttons are rebuilt from scratch on every bind, so a recycled holder does not keep the
        // buttons of its last item.
        linksLayout?.removeAllViews()
        item.links.forEachIndexed { index, link ->
            linksLayout?.addView(LinkView(itemView.context).apply {
                this.link = link
                skinTheme?.let { setSkinTheme(it) }
                // `index` is captured separately for each button, while the row's position is read
                // when the button is tapped.
                setOnClickListener { listener.userHasClickedOnLink(adapterPosition, index) }
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                // Each button, including the first, gets the same top margin, converted from the
                // dimension resource to whole pixels.
                topMargin = itemView.resources.getDimensionPixelOffset(R.dimen.normal_margin_100)
            })
        }
    }

    /**
     * The buttons are not touched here, since they were skinned as they were created.
     */
    override fun applySkin(skinTheme: SkinThemeHelper.SkinTheme) {
        itemView.setBackgroundColor(skinTheme.backgroundColor)
        titleTextView?.setTextColor(skinTheme.textColor)
        descriptionTextView?.setTextColor(skinTheme.textColor)
    }

    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener) =
            CtaViewHolder(ViewUtils.inflateView(parent, R.layout.portal_cta_layout), listener)
    }
}
