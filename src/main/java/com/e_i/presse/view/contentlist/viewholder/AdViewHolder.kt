package com.e_i.presse.view.contentlist.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.R

/**
 * A row showing an ad view (a GAM banner or a partner widget); a row without an ad takes no space.
 */
open class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val container: FrameLayout? = itemView.findViewById(R.id.fl_ad_container)

    open fun bind(adView: View?) {
        container?.removeAllViews()
        if (adView != null) {
            (adView.parent as? ViewGroup)?.removeView(adView)
            container?.addView(adView)
        }
        itemView.visibility = if (adView != null) View.VISIBLE else View.GONE
        itemView.layoutParams?.let {
            it.height = if (adView != null) ViewGroup.LayoutParams.WRAP_CONTENT else 0
            itemView.layoutParams = it
        }
    }
}
