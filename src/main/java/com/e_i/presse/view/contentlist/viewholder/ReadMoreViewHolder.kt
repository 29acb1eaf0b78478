/*
 * Holds the row that closes a block and colours its background from the block's model. Gallery and
 * magazine blocks get background_alt, and every other model, null included, gets background. This
 * is the rule ListLinkViewHolder uses, so both rows match their block.
 */
package com.e_i.presse.view.contentlist.viewholder

import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.layout.BlockModel
import com.e_i.presse.core.utils.ViewUtils

/**
 * The "read more" row closing a keyword block; it takes the block's background.
 */
class ReadMoreViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(type: BlockModel?) {
        itemView.setBackgroundColor(
            ContextCompat.getColor(
                itemView.context,
                if (type == BlockModel.GALLERY || type == BlockModel.MAGAZINE) R.color.background_alt else R.color.background
            )
        )
    }

    companion object {
        @JvmStatic
        fun newInstance(parent: ViewGroup) = ReadMoreViewHolder(ViewUtils.inflateView(parent, R.layout.block_read_more_layout))
    }
}
