/*
 * A row of one module: with maxModules at 1, the base class's bind shows only the first content,
 * in the same layout as the two-module row.
 */
package com.e_i.presse.view.contentlist.viewholder.blocautoredac

import android.view.View
import android.view.ViewGroup
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils

/**
 * A row with a single editorial module.
 */
class BlocAutoRedacSingleViewHolder private constructor(itemView: View, listener: Listener) : BlocAutoRedacViewHolderBase(itemView, listener) {

    override val maxModules = 1

    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener) =
            BlocAutoRedacSingleViewHolder(ViewUtils.inflateView(parent, R.layout.bloc_auto_redac_layout), listener)
    }
}
