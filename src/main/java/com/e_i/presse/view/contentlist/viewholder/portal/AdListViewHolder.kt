/*
 * Shows an `AdListItem` in a portal row. Ads are requested from a `GamAdLoader` that this holder
 * owns, and each ad view is placed in a vertical layout that is cleared on every bind. The title
 * and the "more" link are hidden when empty or absent. When the block has a skin, `applySkin` then
 * colours the background, the title and the link.
 */
package com.e_i.presse.view.contentlist.viewholder.portal

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.nativeads.gam.GamAdLoader
import com.e_i.presse.helpers.skin.SkinThemeHelper
import com.e_i.presse.repository.portal.items.AdListItem
import com.e_i.presse.view.common.LinkView

/**
 * A block of ads: its title, its GAM ads (availableWidth dp wide) and its "more" link, whose tap
 * goes to the listener with the block's position.
 */
class AdListViewHolder private constructor(itemView: View, private val availableWidth: Int, private val listener: Listener) :
    PortalViewHolderBase<AdListItem>(itemView) {

    interface Listener {
        fun userHasClickedOnLink(position: Int)
    }

    private val titleTextView: TextView? = itemView.findViewById(R.id.tv_title)
    private val adsLayout: LinearLayout? = itemView.findViewById(R.id.ll_ads)
    private val moreLink: LinkView? = itemView.findViewById(R.id.v_more_link)
    /**
     * One loader per holder, built with the row's context; ads are requested by their index within
     * the item.
     */
    private val adLoader = GamAdLoader(itemView.context)

    override fun bindView(item: AdListItem) {
        titleTextView?.text = item.title
        titleTextView?.visibility = if (item.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Cleared first so that a recycled holder does not keep the ad views of the item it showed
        // before.
        adsLayout?.removeAllViews()
        // Ads without targeting are skipped, but their index is still used: for ads A, B (no
        // targeting) and C, C is requested at position 2.
        item.ads.forEachIndexed { index, ad ->
            ad.targeting?.let { targeting ->
                val adView = adLoader.loadAdAtPosition(index, targeting, availableWidth)
                (adView.parent as? ViewGroup)?.removeView(adView)
                // A view can have only one parent and `addView` throws if it already has one, so a
                // returned view still attached elsewhere is detached just before this.
                adsLayout?.addView(adView)
            }
        }
        moreLink?.link = item.moreLink
        moreLink?.visibility = if (item.moreLink != null) View.VISIBLE else View.GONE
        // `adapterPosition` is read at tap time, so the position reported matches where the row is
        // then.
        moreLink?.setOnClickListener { listener.userHasClickedOnLink(adapterPosition) }
    }

    override fun applySkin(skinTheme: SkinThemeHelper.SkinTheme) {
        itemView.setBackgroundColor(skinTheme.backgroundColor)
        titleTextView?.setTextColor(skinTheme.textColor)
        moreLink?.setSkinTheme(skinTheme)
    }

    companion object {
        fun newInstance(parent: ViewGroup, availableWidth: Int, listener: Listener) =
            AdListViewHolder(ViewUtils.inflateView(parent, R.layout.portal_ad_list_layout), availableWidth, listener)
    }
}
