/*
 * Binds one portal entity into a row with a circular image when an image URL exists, plus the
 * initials, the title and an optional subtitle, and tints the row from a skin theme. The theme is
 * fixed for each holder at construction and is reapplied on every bind. When the theme is null no
 * colour is set, so texts and tints keep what the layout gave them.
 */
package com.e_i.presse.view.contentlist.viewholder.portal

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.R
import com.e_i.presse.businessmodel.portal.Entity
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.skin.SkinThemeHelper
import com.e_i.presse.view.utils.ImageLoadingUtils

internal class EntityItemViewHolder(itemView: View, private val skinTheme: SkinThemeHelper.SkinTheme?) : RecyclerView.ViewHolder(itemView) {

    companion object {
        fun newInstance(parent: ViewGroup, skinTheme: SkinThemeHelper.SkinTheme?) = EntityItemViewHolder(ViewUtils.inflateView(parent, R.layout.portal_entity_item_layout), skinTheme)
    }

    /**
     * bind never changes the visibility of the default background, and only the entity image and
     * its background are toggled.
     */
    private val defaultImageBackground: ImageView? = itemView.findViewById(R.id.iv_image_default_background)
    private val entityImageBackground: ImageView? = itemView.findViewById(R.id.iv_image_background)
    private val entityImage: ImageView? = itemView.findViewById(R.id.iv_image)
    private val entityTitle: TextView? = itemView.findViewById(R.id.tv_title)
    private val entitySubtitle: TextView? = itemView.findViewById(R.id.tv_subtitle)
    private val entityInitials: TextView? = itemView.findViewById(R.id.tv_initials)
    private val arrow: ImageView? = itemView.findViewById(R.id.iv_arrow)

    fun bind(entity: Entity) {
        // The image and its background are shown or hidden together. With a null or empty URL both
        // become GONE and nothing is loaded, so a recycled row does not keep the previous entity's
        // image visible.
        if (!entity.imageUrl.isNullOrEmpty()) {
            entityImage?.visibility = View.VISIBLE
            entityImageBackground?.visibility = View.VISIBLE
            ImageLoadingUtils.loadImageAndApplyCircleTransformation(entityImage, entity.imageUrl)
        }
        else {
            entityImage?.visibility = View.GONE
            entityImageBackground?.visibility = View.GONE
        }
        // The initials and title are set on every bind, whether or not an image is shown.
        entityInitials?.text = entity.initials
        entityTitle?.text = entity.title

        // The subtitle view is GONE when empty, so the layout can close up the space.
        if (!entity.subTitle.isNullOrEmpty()) {
            entitySubtitle?.visibility = View.VISIBLE
            entitySubtitle?.text = entity.subTitle
        }
        else entitySubtitle?.visibility = View.GONE

        if (skinTheme != null) {
            entityInitials?.setTextColor(skinTheme.textColor)
            entityTitle?.setTextColor(skinTheme.textColor)
            entitySubtitle?.setTextColor(skinTheme.textMediumColor)
            defaultImageBackground?.setColorFilter(skinTheme.mainColor)
            arrow?.setColorFilter(skinTheme.mainColor)
        }
    }

}
