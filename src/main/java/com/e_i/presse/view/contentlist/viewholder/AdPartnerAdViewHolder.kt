package com.e_i.presse.view.contentlist.viewholder

import android.view.View
import android.view.ViewGroup
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.contentlist.viewholder.portal.HotUpdatable

/**
 * A partner ad row; hasAd tells whether a widget is shown, so that one can be given later.
 */
class AdPartnerAdViewHolder private constructor(itemView: View) : AdViewHolder(itemView), HotUpdatable {

    var hasAd = false
        private set

    override fun bind(adView: View?) {
        hasAd = adView != null
        super.bind(adView)
    }

    companion object {
        fun newInstance(parent: ViewGroup) = AdPartnerAdViewHolder(ViewUtils.inflateView(parent, R.layout.ad_layout))

        /** The same row without its separator, inside a content's detail. */
        fun newInstanceForContentDetail(parent: ViewGroup) = newInstance(parent).apply {
            itemView.findViewById<View>(R.id.v_separator)?.visibility = View.GONE
        }
    }
}
