package com.e_i.presse.view.contentlist.viewholder

import android.view.View
import android.view.ViewGroup
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.dfpads.AdListenerBase

/**
 * A GAM ad row, with or without a separator above it; it stays empty until its ad has loaded.
 */
class GamAdViewHolder private constructor(itemView: View) : AdViewHolder(itemView), AdListenerBase.LoadingListener {

    override fun onAdLoaded() {
        itemView.visibility = View.VISIBLE
    }

    override fun onAdFailedToLoad() {
        itemView.visibility = View.GONE
    }

    companion object {
        fun newInstance(parent: ViewGroup) = GamAdViewHolder(ViewUtils.inflateView(parent, R.layout.ad_layout))

        fun newInstanceNoSeparator(parent: ViewGroup) = newInstance(parent).apply {
            itemView.findViewById<View>(R.id.v_separator)?.visibility = View.GONE
        }
    }
}
