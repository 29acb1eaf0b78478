/*
 * Binds a ContentLight to a gallery row that shows up to three preview images and a "+N" counter
 * for the remaining images. bind first lets the base class bind, clears the three content
 * descriptions, then fills slots from content.images and records in local flags which slots
 * received a real image. A final pass resets every slot whose flag stayed false. This matters
 * because the holder is recycled, so a previous item's bitmaps and counter would otherwise stay
 * visible. The constructor is private, so holders come only from newInstance.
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
import com.e_i.presse.view.common.CustomTextView
import com.e_i.presse.view.menu.viewitem.FormatType
import com.e_i.presse.view.utils.ImageLoadingUtils

class MultimediaImageViewHolder private constructor(itemView : View, listener: Listener)
    : MultimediaViewHolderBase(itemView ,listener)
{
    private val imageCounterTextView = itemView.findViewById(R.id.image_counter_textview) as CustomTextView
    private val mainImageView = itemView.findViewById(R.id.main_imageview) as ImageView
    private val secondImageView = itemView.findViewById(R.id.second_imageview) as ImageView
    private val thirdImageView = itemView.findViewById(R.id.third_imageview) as ImageView

    override fun bind(formatType: FormatType, content: ContentLight, historyState: HistoryState) {

        super.bind(formatType, content, historyState)

        // Cleared first so a recycled holder does not keep the previous item's captions when the
        // new images have none.
        mainImageView.contentDescription = null
        secondImageView.contentDescription = null
        thirdImageView.contentDescription = null

        // Each flag stays false unless its slot gets a usable image, and the cleanup at the end of
        // bind resets only the slots still false.
        var hasMainImage = false
        var hasSecondImage = false
        var hasThirdImage = false

        var hasCounter = false

        // A null images holder and a null or empty list both make isNullOrEmpty true, so this
        // block is skipped and only the cleanup runs.
        if(content.images?.images.isNullOrEmpty() == false)
        {
            val images = content.images!!.images

            if(images.isNotEmpty())
            {
                //Main image
                val mainImage = images[0]
                // A null entry or a null or empty url leaves the slot unmarked, so the cleanup
                // below handles it.
                val mainImageUrl = mainImage?.url
                if (mainImage != null && mainImageUrl?.isNotEmpty() == true)
                {
                    hasMainImage = true
                    ImageLoadingUtils.loadImageFromUrl(
                        mainImageView,
                        ImageUtils.getUrlForBigDisplay(mainImage.url),
                        R.drawable.sh_placeholder,
                        ImageView.ScaleType.CENTER_CROP)

                    mainImage.caption?.let {
                        mainImageView.contentDescription = it
                    }
                }

                //Second image
                if (images.size >= 2)
                {
                    val secondImage = images[1]
                    val secondImageUrl = secondImage?.url
                    if (secondImage != null && secondImageUrl?.isNotEmpty() == true)
                    {
                        hasSecondImage = true
                        // The side slots load the small-display URL variant, while the main slot
                        // uses the big-display one.
                        ImageLoadingUtils.loadImageFromUrl(
                            secondImageView,
                            ImageUtils.getUrlForSmallDisplay(secondImage.url),
                            R.drawable.sh_placeholder,
                            ImageView.ScaleType.CENTER_CROP)

                        secondImage.caption?.let {
                            secondImageView.contentDescription = it
                        }
                    }

                    //Third image
                    if (images.size >= 3) {
                        val thirdImage = images[2]
                        val thirdImageUrl = thirdImage?.url
                        if (thirdImage != null && thirdImageUrl?.isNotEmpty() == true) {
                            hasThirdImage = true
                            ImageLoadingUtils.loadImageFromUrl(
                                thirdImageView,
                                ImageUtils.getUrlForSmallDisplay(thirdImage.url),
                                R.drawable.sh_placeholder,
                                ImageView.ScaleType.CENTER_CROP
                            )

                            thirdImage.caption?.let {
                                thirdImageView.contentDescription = it
                            }
                        }
                    }
                }
            }

            //Image counter
            val imageCounter = content.images!!.numberOfImages - 3
            // The counter is numberOfImages minus the three slots, not the list size. For example,
            // numberOfImages 7 shows "+ 4", while 3 or fewer gives zero or less and leaves the
            // counter hidden.
            if (imageCounter > 0)
            {
                hasCounter = true
                imageCounterTextView.visibility = View.VISIBLE
                imageCounterTextView.text = "+ $imageCounter"
            }
        }

        // Without a usable first gallery image, the main slot falls back to the single
        // content.image. The placeholder appears only when that image is null or lacks a url.
        if(!hasMainImage)
        {
            val legacyImage = content.image
            if(legacyImage != null && legacyImage.url?.isNotEmpty() == true)
            {
                ImageLoadingUtils.loadImageFromUrl(
                    mainImageView,
                    ImageUtils.getUrlForBigDisplay(legacyImage.url),
                    R.drawable.sh_placeholder,
                    ImageView.ScaleType.CENTER_CROP)
            }
            else
            {
                // FIT_XY stretches the placeholder over the whole slot, whereas real images are
                // loaded with CENTER_CROP.
                mainImageView.scaleType = ImageView.ScaleType.FIT_XY
                mainImageView.setImageResource(R.drawable.sh_placeholder)
            }
        }

        if(!hasSecondImage)
        {
            // A transparent resource wipes any image left in this slot from a previously bound
            // item.
            secondImageView.setImageResource(android.R.color.transparent)
        }

        if(!hasThirdImage)
        {
            thirdImageView.setImageResource(android.R.color.transparent)
        }

        if(!hasCounter)
        {
            // INVISIBLE keeps the counter's space in the layout, whereas GONE would not.
            imageCounterTextView.visibility = View.INVISIBLE
        }
    }

    companion object
    {
        // Inflates multimedia_image_item_layout against parent.
        fun newInstance(parent: ViewGroup, listener: Listener): MultimediaImageViewHolder {
            return MultimediaImageViewHolder(ViewUtils.inflateView(parent, R.layout.multimedia_image_item_layout), listener)
        }
    }
}
