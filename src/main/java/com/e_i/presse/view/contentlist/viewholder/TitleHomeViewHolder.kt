/*
 * Builds the home-screen title row. It keeps TitleViewHolder's skinning and adds the skin's
 * pictogram image before the title text.
 */
package com.e_i.presse.view.contentlist.viewholder

import android.view.View
import android.view.ViewGroup
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.extensions._loadImageBeforeText
import com.e_i.presse.helpers.skin.SkinThemeHelper
import com.e_i.presse.view.contentlist.viewholder.portal.TitleViewHolder

/**
 * The private constructor forces creation through newInstance, which inflates
 * home_block_title_layout.
 */
class TitleHomeViewHolder private constructor(itemView: View) : TitleViewHolder(itemView) {

    companion object {
        fun newInstance(parent: ViewGroup): TitleHomeViewHolder {
            return TitleHomeViewHolder(
                    ViewUtils.inflateView(parent, R.layout.home_block_title_layout))
        }
    }

    /**
     * super runs first so the base skin styling is applied before the pictogram is added. A null
     * titleTextView skips the pictogram.
     */
    override fun applySkin(skinTheme: SkinThemeHelper.SkinTheme) {
        super.applySkin(skinTheme)
        titleTextView?.apply {
            _loadImageBeforeText(skinTheme.pictoUrl, 16, 8)
        }
    }
}
