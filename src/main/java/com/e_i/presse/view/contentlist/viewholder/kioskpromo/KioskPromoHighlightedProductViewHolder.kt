/*
 * Shows a highlighted kiosk edition. After the base EditionViewHolder binds the edition, the image
 * URL is rewritten to use the PATTERN segment. The result is loaded into caption, resized to
 * caption's layout size and cropped from the top.
 */
package com.e_i.presse.view.contentlist.viewholder.kioskpromo

import android.view.View
import android.view.ViewGroup
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.kiosk.viewholders.EditionViewHolder
import com.e_i.presse.view.kiosk.viewobjects.EditionElement
import com.e_i.presse.view.utils.ImageLoadingUtils

class KioskPromoHighlightedProductViewHolder(
        view: View,
        listener: EditionViewHolder.EditionViewHolderListener
) : EditionViewHolder(view, listener) {
    override fun bind(edition: EditionElement) {
        super.bind(edition)
        // Swap the image format segment (second to last path part) for the highlighted format
        val imageUrlLastFragment: String = edition.imageUrl.split("/")
                .run { get(size - 2) }
        // String.replace swaps every occurrence of that text in the URL, not only the path
        // segment.
        val imageUrlEdited = edition.imageUrl
                .replace(imageUrlLastFragment, PATTERN)
        // The caption's layout width and height are already in pixels and are passed as is for
        // the resize.
        ImageLoadingUtils.loadImageResizeAndCropFromTop(caption,
                caption.layoutParams.width,
                caption.layoutParams.height,
                imageUrlEdited,
                R.drawable.sh_placeholder
        )
        // Image loading leaves the accessibility text alone, so it is set here from the edition
        // text.
        caption.contentDescription = edition.text
    }

    companion object {
        /**
         * Text put in place of the fragment taken from the image URL.
         */
        private const val PATTERN = "JNU_03"
        fun newInstance(
                parent: ViewGroup, listener: EditionViewHolder.EditionViewHolderListener
        ): KioskPromoHighlightedProductViewHolder {
            return KioskPromoHighlightedProductViewHolder(
                    ViewUtils.inflateView(
                            parent, R.layout.kiosk_promo_highlighted_product_layout
                    ), listener
            )
        }
    }
}
