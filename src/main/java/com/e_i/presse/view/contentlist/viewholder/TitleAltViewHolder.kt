/*
 * Binds a heading item's title and subtitle to a row that PortalViewHolderBase drives through
 * bindView and applySkin. The skin gives the title the theme's text colour and the subtitle its
 * medium text colour.
 */
package com.e_i.presse.view.contentlist.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.skin.SkinThemeHelper
import com.e_i.presse.repository.portal.items.TitleAltItem
import com.e_i.presse.view.contentlist.viewholder.portal.PortalViewHolderBase

/**
 * A title with its subtitle, heading a block.
 */
class TitleAltViewHolder private constructor(itemView: View) : PortalViewHolderBase<TitleAltItem>(itemView) {

    private val titleTextView: TextView? = itemView.findViewById(R.id.tv_title)
    private val subtitleTextView: TextView? = itemView.findViewById(R.id.tv_subtitle)

    override fun bindView(item: TitleAltItem) {
        titleTextView?.text = item.title
        subtitleTextView?.text = item.subtitle
        // A null or empty subtitle hides its view; the visibility is set on every bind, so a
        // recycled row does not keep an old state.
        subtitleTextView?.visibility = if (item.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    override fun applySkin(skinTheme: SkinThemeHelper.SkinTheme) {
        titleTextView?.setTextColor(skinTheme.textColor)
        subtitleTextView?.setTextColor(skinTheme.textMediumColor)
    }

    companion object {
        @JvmStatic
        fun newInstance(parent: ViewGroup) = TitleAltViewHolder(ViewUtils.inflateView(parent, R.layout.block_title_alt_layout))
    }
}
