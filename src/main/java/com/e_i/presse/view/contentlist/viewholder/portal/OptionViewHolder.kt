package com.e_i.presse.view.contentlist.viewholder.portal

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.businessmodel.portal.block.PollBlock
import com.e_i.presse.helpers.skin.SkinThemeHelper

/**
 * A row of a poll's options, drawn with the poll's skin when it has one.
 */
abstract class OptionViewHolder(itemView: View, protected val skinTheme: SkinThemeHelper.SkinTheme?) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(option: PollBlock.PollOption, animate: Boolean)
}
