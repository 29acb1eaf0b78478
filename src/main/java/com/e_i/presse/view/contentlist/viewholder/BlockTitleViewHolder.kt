/*
 * Holds the title row of a block, inflated by newInstance from its layout. bind sets the title
 * text and hides the prefix bar for magazine, timeline and skinned blocks.
 */
package com.e_i.presse.view.contentlist.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.layout.BlockModel
import com.e_i.presse.core.utils.ViewUtils
import androidx.recyclerview.widget.RecyclerView

/**
 * The title of a keyword block; magazine, timeline and skinned blocks have no prefix bar.
 */
class BlockTitleViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val titleTextView: TextView? = itemView.findViewById(R.id.tv_title)
    private val prefixBar: View? = itemView.findViewById(R.id.v_prefix_bar)

    fun bind(title: String?, type: BlockModel?) {
        titleTextView?.text = title
        // A null type matches none of the three models, so the bar is shown; setting the
        // visibility on every bind also resets a recycled row.
        prefixBar?.visibility =
            if (type == BlockModel.MAGAZINE || type == BlockModel.TIMELINE || type == BlockModel.SKINNED) View.GONE else View.VISIBLE
    }

    companion object {
        @JvmStatic
        fun newInstance(parent: ViewGroup) = BlockTitleViewHolder(ViewUtils.inflateView(parent, R.layout.block_title_layout))
    }
}
