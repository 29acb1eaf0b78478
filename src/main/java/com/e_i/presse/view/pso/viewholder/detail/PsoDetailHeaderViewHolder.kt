/*
 * Binds the header of a PSO detail item, which holds an optional image, a category and a title.
 * Its text sizes follow the zoom level. newInstance picks a layout with or without an image area,
 * and bind fills the views only for HeaderItem entries. A click on the loaded image is forwarded
 * to the adapter's listener. imageView is nullable, and every use of it goes through a safe call.
 */
package com.e_i.presse.view.pso.viewholder.detail

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.utils.ImageUtils
import com.e_i.presse.view.common.CustomTextView
import com.e_i.presse.view.pso.detail.PsoDetailAdapter
import com.e_i.presse.view.pso.detail.PsoDetailViewModel
import com.e_i.presse.view.pso.viewholder.PsoViewHolderBase
import com.e_i.presse.view.utils.ImageLoadingUtils

class PsoDetailHeaderViewHolder private constructor(
    itemView: View,
    private val listener: PsoDetailAdapter.Listener?
) : PsoViewHolderBase<PsoDetailViewModel.PsoDetailItem>(itemView) {
    private val imageView: ImageView? = itemView.findViewById<ImageView>(R.id.iv_image)
    private val categoryTextView: CustomTextView = itemView.findViewById<CustomTextView>(R.id.tv_category)
    private val titleTextView: CustomTextView = itemView.findViewById<CustomTextView>(R.id.tv_title)

    override fun bind(item: PsoDetailViewModel.PsoDetailItem, zoomLevel: Float?) {
        // Items of any other type are ignored, so the views keep whatever they showed before.
        if (item is PsoDetailViewModel.HeaderItem) {
            // The image is loaded and made clickable only when the item has one.
            item.image?.let {
                ImageLoadingUtils.loadImageFromUrl(
                    imageView,
                    ImageUtils.getUrlForSquareDisplay(it.imageUrl),
                    R.drawable.sh_placeholder,
                    ImageView.ScaleType.CENTER_CROP
                )
                imageView?.setOnClickListener { listener?.userHasClickedOnImage() }
            }
            categoryTextView.text = item.category
            titleTextView.text = item.title
            // A null zoom leaves the current text sizes unchanged.
            zoomLevel?.let { handleZoomLevelChange(it) }
        }
    }

    /**
     * Only the two text views are rescaled; the image keeps its size.
     */
    override fun handleZoomLevelChange(zoomLevel: Float) {
        categoryTextView.setTextSizeWithZoom(zoomLevel)
        titleTextView.setTextSizeWithZoom(zoomLevel)
    }

    companion object {
        /**
         * hasImage selects the layout to inflate, and the listener defaults to null, in which case
         * image clicks do nothing.
         */
        fun newInstance(
            parent: ViewGroup,
            hasImage: Boolean,
            listener: PsoDetailAdapter.Listener? = null
        ) = PsoDetailHeaderViewHolder(
            ViewUtils.inflateView(
                parent,
                if (hasImage) R.layout.pso_detail_header_layout else R.layout.pso_detail_header_no_image_layout
            ),
            listener = listener
        )
    }
}
