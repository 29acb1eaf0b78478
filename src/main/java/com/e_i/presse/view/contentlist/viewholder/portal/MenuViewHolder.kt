/*
 * Reuses the picto links binding for a menu block. It clears the container padding after each bind
 * and, when skinned, loads the skin's background image stretched over the background view.
 */
package com.e_i.presse.view.contentlist.viewholder.portal

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.skin.SkinThemeHelper
import com.e_i.presse.repository.portal.items.PictoLinksItem
import com.e_i.presse.view.utils.ImageLoadingUtils

class MenuViewHolder private constructor(
    itemView: View,
    listener: PictoLinksViewHolder.Listener
) : PictoLinksViewHolder(itemView, listener) {

    companion object {

        fun newInstance(parent: ViewGroup, listener: PictoLinksViewHolder.Listener) =
            MenuViewHolder(ViewUtils.inflateView(parent, R.layout.portal_menu_layout), listener)

    }

    private val backgroundImageView: ImageView? = itemView.findViewById(R.id.iv_background)

    override fun bindView(item: PictoLinksItem) {
        super.bindView(item)
        // Runs after super.bindView, so the zero padding overrides whatever the base binding set.
        container?.setPadding(0,0,0,0)
    }

    override fun applySkin(skinTheme: SkinThemeHelper.SkinTheme) {
        super.applySkin(skinTheme)
        // FIT_XY stretches the image to the view bounds without keeping its aspect ratio.
        ImageLoadingUtils.loadImageFromUrl(
            backgroundImageView,
            skinTheme.backgroundImageUrl,
            ImageView.ScaleType.FIT_XY
        )
    }

    override fun applySkinColors() = true

}
