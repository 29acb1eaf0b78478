/*
 * Binds a ContentLight to a row with a single image. After the base class binds, the content's
 * image is loaded at big-display size. When the image is null or its url is null or empty, a
 * stretched placeholder is shown instead and the description is cleared. Instances come only from
 * newInstance, because the constructor is private.
 */
package com.e_i.presse.view.multimedia.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.contenthistory.HistoryState
import com.e_i.presse.utils.ImageUtils
import com.e_i.presse.view.menu.viewitem.FormatType
import com.e_i.presse.view.utils.ImageLoadingUtils

class MultimediaViewHolder private constructor(itemView : View, listener : Listener)
    : MultimediaViewHolderBase(itemView, listener)
{
    private val imageView = itemView.findViewById(R.id.imageview) as ImageView


    override fun bind(formatType: FormatType, content: ContentLight, historyState: HistoryState) {
        super.bind(formatType, content, historyState)

        val image = content.image
        val imageUrl = image?.url
        // A null image, a null url and an empty url all count as no image and take the placeholder
        // branch.
        if(image != null && imageUrl?.isNotEmpty() == true) {
            ImageLoadingUtils.loadImageFromUrl(
                imageView,
                ImageUtils.getUrlForBigDisplay(image.url),
                R.drawable.sh_placeholder,
                ImageView.ScaleType.CENTER_CROP
            )
            // The caption is the accessibility description; without one, the description is cleared.
            imageView.contentDescription = image.caption
        }
        else
        {
            // Cleared so a recycled holder does not announce the previous item's caption over the
            // placeholder.
            imageView.contentDescription = null
            // FIT_XY stretches the placeholder, whereas loaded images are passed CENTER_CROP.
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            imageView.setImageResource(R.drawable.sh_placeholder)
        }
    }


    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener): MultimediaViewHolder {
            // Inflates multimedia_item_layout against parent for the private constructor.
            val itemView = ViewUtils.inflateView(parent, R.layout.multimedia_item_layout)
            return MultimediaViewHolder(itemView, listener)
        }
    }
}
