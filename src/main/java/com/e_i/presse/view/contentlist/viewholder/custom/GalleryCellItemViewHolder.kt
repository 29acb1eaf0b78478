/*
 * Binds one gallery tile inside the gallery grid. After the base bind, it fills in the reading
 * info and labels the content format. An icon appears only for six formats; for any other format,
 * both the label and the icon canvas are hidden. Images load in their wide-display form with
 * center crop and a placeholder. The card stroke uses the parent row's skin key rather than the
 * item's, and headlines are removed by passing null to the base title setter.
 */
package com.e_i.presse.view.contentlist.viewholder.custom

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.layout.BlockModel
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.contenthistory.HistoryState
import com.e_i.presse.helpers.skin.SkinThemeHelper
import com.e_i.presse.repository.portal.items.ContentItem
import com.e_i.presse.utils.ContentUtils
import com.e_i.presse.utils.ImageUtils
import com.e_i.presse.view.utils.ImageLoadingUtils
import com.google.android.material.card.MaterialCardView

/**
 * ViewHolder for regular content item to be displayed in a GalleryCellViewHolder
 * */
class GalleryCellItemViewHolder(
    itemView: View,
    parentAdapterPosition: Int,
    private val parentSkinKey: String?,
    listener: CustomCellViewHolder.Listener
) : CustomCellItemViewHolder(itemView, parentAdapterPosition, listener) {

    /**
     * Looked up once when the holder is built; it stays null if the inflated layout has no
     * cv_container.
     */
    private val cardView: MaterialCardView? = itemView.findViewById(R.id.cv_container)

    override fun bind(
        content: ContentLight,
        historyState: HistoryState,
        blockModel: BlockModel?,
        skinKey: String?
    ) {
        super.bind(content, historyState, blockModel, skinKey)

        // Refresh UI
        val tvFormat = itemView.findViewById<TextView>(R.id.tv_format)
        val tvReadingInfo = itemView.findViewById<TextView>(R.id.tv_reading_info)
        val ivFormat = itemView.findViewById<ImageView>(R.id.iv_image_format_content)
        val canvasImageFormat = itemView.findViewById<View>(R.id.canvas_image_format)
        // A null readingInfo or info sets the text to null, which leaves the view empty.
        tvReadingInfo?.text = content.readingInfo?.info

        // ContentUtils derives the format from the content; that same value picks both the label
        // text and the icon below.
        val format = ContentUtils.getContentFormat(content)
        tvFormat?.text = ContentItem.ContentFormat.getLabel(format)

        // Only PODCAST, VIDEO, DESINFOX, GALLERY, INFOGRAPHY and LONG_FORMAT have icons. Any other
        // format yields null, which also hides the label.
        val drawable: Drawable? = when (format) {
            ContentItem.ContentFormat.PODCAST -> ContextCompat.getDrawable(itemView.context, R.drawable.ic_format_podcast)
            ContentItem.ContentFormat.VIDEO -> ContextCompat.getDrawable(itemView.context, R.drawable.ic_format_video)
            ContentItem.ContentFormat.DESINFOX -> ContextCompat.getDrawable(itemView.context, R.drawable.ic_format_desinfox)
            ContentItem.ContentFormat.GALLERY -> ContextCompat.getDrawable(itemView.context, R.drawable.ic_format_image)
            ContentItem.ContentFormat.INFOGRAPHY -> ContextCompat.getDrawable(itemView.context, R.drawable.ic_format_infographie)
            ContentItem.ContentFormat.LONG_FORMAT -> ContextCompat.getDrawable(itemView.context, R.drawable.ic_format_long_format)
            else -> null
        }
        if (drawable != null) {
            tvFormat?.visibility = View.VISIBLE
            canvasImageFormat?.visibility = View.VISIBLE
            ivFormat?.setImageDrawable(drawable)
        } else {
            // Clears the icon explicitly, so a recycled holder does not keep the previous item's
            // format icon.
            ivFormat?.setImageDrawable(null)
            tvFormat?.visibility = View.GONE
            canvasImageFormat?.visibility = View.GONE
        }

        // Refresh skin/theme
        cardView?.strokeColor = SkinThemeHelper.getSkin(parentSkinKey, itemView.context)?.mainColor ?: ContextCompat.getColor(itemView.context, R.color.discreet)
    }

    // ============================================================================================
    // OVERRIDE

    override fun setImage(imageUrl: String?, imageDescription: String?, historyState: HistoryState) {
        // Both a null and an empty URL fall through to the placeholder.
        if (!imageUrl.isNullOrEmpty()) {
            // The URL is first rewritten by ImageUtils.getUrlForWideDisplay, then loaded with
            // sh_placeholder shown until the image arrives.
            ImageLoadingUtils.loadImageFromUrl(imageView, ImageUtils.getUrlForWideDisplay(imageUrl), R.drawable.sh_placeholder, ImageView.ScaleType.CENTER_CROP)
        } else {
            // Setting the placeholder directly stops a recycled view from showing the previous
            // item's image.
            imageView?.setImageResource(R.drawable.sh_placeholder)
        }

        // A null description clears the current contentDescription.
        imageView?.contentDescription = imageDescription
    }

    /**
     * Overrides the white text color from CustomCellItemViewHolder, while the headline color stays
     * R.color.main.
     */
    override fun getTextColor(historyState: HistoryState): Int = R.color.text

    /**
     * No headline
     * */
    override fun setHeadlineAndTitle(
        headline: String?,
        title: String,
        historyState: HistoryState,
        addRestrictedIcon: Boolean,
        isOngoingLive: Boolean,
        contentSkin: String?
    ) {
        // Every argument except the headline is passed through unchanged.
        super.setHeadlineAndTitle(null, title, historyState, addRestrictedIcon, isOngoingLive, contentSkin)
    }

    // ============================================================================================
    // COMPANION

    companion object {
        /**
         * Inflates content_cell_gallery_item_layout into the given parent. The parent skin key
         * passed here later sets the card stroke color.
         */
        fun newInstance(
            parent: ViewGroup,
            parentAdapterPosition: Int,
            parentSkinKey: String?,
            listener: CustomCellViewHolder.Listener
        ): GalleryCellItemViewHolder {
            return GalleryCellItemViewHolder(
                itemView = ViewUtils.inflateView(parent, R.layout.content_cell_gallery_item_layout),
                parentAdapterPosition = parentAdapterPosition,
                parentSkinKey = parentSkinKey,
                listener = listener
            )
        }
    }

}
