/*
 * Builds the portal variant of the promotion row. It reuses PromotionViewHolder's binding and
 * skinning, then replaces the title with a fixed string resource and tints the surrounding
 * container with the theme's lighter color.
 */
package com.e_i.presse.view.contentlist.viewholder.portal

import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.skin.SkinThemeHelper
import com.e_i.presse.repository.portal.items.PromotionItem

class PromotionInPortalViewHolder private constructor(itemView: View) : PromotionViewHolder(itemView) {

    private val container: ConstraintLayout? = itemView.findViewById(R.id.container)

    override fun bindView(item: PromotionItem) {
        // The parent binds first so that the fixed string overwrites the title it sets.
        super.bindView(item)
        nameTextView?.text = itemView.context.resources.getString(R.string.portal_promotion_start_in)
    }

    override fun applySkin(skinTheme: SkinThemeHelper.SkinTheme) {
        super.applySkin(skinTheme)
        // This runs after the parent's skinning, so the container color comes on top of the
        // parent's changes.
        container?.setBackgroundColor(skinTheme.lighterColor)
    }

    companion object {
        fun newInstance(parent: ViewGroup): PromotionInPortalViewHolder {
            return PromotionInPortalViewHolder(
                itemView = ViewUtils.inflateView(parent, R.layout.portal_promotion_in_portal_layout)
            )
        }
    }

}
