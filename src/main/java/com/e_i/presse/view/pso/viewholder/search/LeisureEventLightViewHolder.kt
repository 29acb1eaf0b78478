/*
 * Binds one leisure-event search result row. The companion factory inflates the shared result
 * layout and pairs it with the click listener. bind looks up the child views, then fills them only
 * when the item is a LeisureEventItem: the image, the underlined title, the styled category and
 * description, the dates and the location. Premium events get darker date and location text, a
 * dotted red border, a visible premium badge and a hidden separator. Other events get the plain
 * background, medium text, no badge and a visible separator.
 */
package com.e_i.presse.view.pso.viewholder.search

import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.extensions._setUnderlinedText
import com.e_i.presse.extensions._toPixelFromSp
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.repository.pso.items.LeisureEventItem
import com.e_i.presse.utils.ImageUtils
import com.e_i.presse.view.common.CustomTextView
import com.e_i.presse.view.pso.search.PsoSearchAdapter
import com.e_i.presse.view.pso.viewholder.PsoViewHolderBase
import com.e_i.presse.view.utils.ImageLoadingUtils
import java.util.Locale

class LeisureEventLightViewHolder private constructor(itemView: View, private val listener: PsoSearchAdapter.Listener) : PsoViewHolderBase<ItemBase>(itemView) {

    private var titleTextView: CustomTextView? = null
    private var categoryDescriptionTextView: CustomTextView? = null
    private var dateTextView: CustomTextView? = null
    private var locationTextView: CustomTextView? = null
    private var image: ImageView? = null
    private var imagePremium: ImageView? = null
    private var container: ConstraintLayout? = null

    private var separator: View? = null

    /**
     * Views are looked up again on every bind, so the fields always point into this row's own
     * layout. An item that is not a LeisureEventItem leaves the row as the previous bind left it.
     * zoomLevel is not read here.
     */
    override fun bind(item: ItemBase, zoomLevel: Float?) {
        container = itemView.findViewById(R.id.container)
        image = itemView.findViewById(R.id.iv_image)
        imagePremium = itemView.findViewById(R.id.iv_premium)

        titleTextView = itemView.findViewById(R.id.tv_title)
        categoryDescriptionTextView = itemView.findViewById(R.id.tv_category_description)
        dateTextView = itemView.findViewById(R.id.tv_date)
        locationTextView = itemView.findViewById(R.id.tv_location)

        separator = itemView.findViewById(R.id.separator)

        if (item is LeisureEventItem) {
            // The handler captures this item's URL and replaces any handler set by an earlier bind
            // of the recycled row.
            itemView.setOnClickListener { listener.userHasClickedOnResult(item.leisureEvent.url) }

            // isNullOrEmpty covers a null image, a null URL and an empty URL; all three show the
            // placeholder stretched with FIT_XY, while a real image is loaded from a small-display
            // URL and center-cropped.
            if (item.leisureEvent.image?.imageUrl.isNullOrEmpty()) {

                image?.scaleType = ImageView.ScaleType.FIT_XY
                image?.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.sh_placeholder))
            } else {

                ImageLoadingUtils.loadImageFromUrl(image, ImageUtils.getUrlForSmallDisplay(item.leisureEvent.image?.imageUrl), R.drawable.sh_placeholder, ImageView.ScaleType.CENTER_CROP)
            }

            titleTextView?._setUnderlinedText(item.leisureEvent.title)

            setCategoryAndDescription(item)

            dateTextView?.text = item.leisureEvent.dates
            locationTextView?.text = item.leisureEvent.location

            val color = ContextCompat.getColor(itemView.context, if (item.leisureEvent.premium) R.color.text else R.color.text_medium)
            dateTextView?.setTextColor(color)
            locationTextView?.setTextColor(color)

            // Both branches set the background, the badge and the separator, because a recycled
            // row may still show the other state.
            if (item.leisureEvent.premium) {
                container?.background = ContextCompat.getDrawable(itemView.context, R.drawable.sh_red_background_doted_border)
                imagePremium?.visibility = View.VISIBLE
                separator?.visibility = View.GONE
            } else {
                container?.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.background))
                imagePremium?.visibility = View.GONE
                separator?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Builds one spannable holding the category and the description. The category is uppercased
     * with Locale.ROOT so the result does not depend on the device language, then styled bold,
     * 12sp and in the highlight colour; the description follows at 14sp in the text colour. For
     * category "concert" and description "Live jazz" the text is "CONCERT. Live jazz": the first
     * nine characters carry the category spans and the last nine the description spans.
     */
    private fun setCategoryAndDescription(item: LeisureEventItem) {
        categoryDescriptionTextView?.let {
            // The single-argument AbsoluteSizeSpan takes pixels, so the sp sizes are converted
            // first.
            val catSize = 12._toPixelFromSp(it.context)
            val descSize = 14._toPixelFromSp(it.context)
            val categoryContent = item.leisureEvent.category.uppercase(Locale.ROOT) + ". "
            val categorySpannable = SpannableString(categoryContent)
            categorySpannable.setSpan(AbsoluteSizeSpan(catSize), 0, categorySpannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            categorySpannable.setSpan(StyleSpan(Typeface.BOLD), 0, categorySpannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            categorySpannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(it.context, R.color.pso_highlight)), 0, categorySpannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val descriptionContent = item.leisureEvent.description
            val descriptionSpannable = SpannableString(descriptionContent)
            descriptionSpannable.setSpan(AbsoluteSizeSpan(descSize), 0, descriptionSpannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            descriptionSpannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(it.context, R.color.text)), 0, descriptionSpannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Appending each SpannableString to the builder keeps its spans, each limited to the
            // range of its own part.
            val spannableStringBuilder = SpannableStringBuilder()
            spannableStringBuilder.append(categorySpannable)
            spannableStringBuilder.append(descriptionSpannable)
            it.text = spannableStringBuilder
        }
    }

    companion object {

        /**
         * Callers create holders here, since the constructor is private; the listener receives the
         * event URL when the row is clicked.
         */
        fun newInstance(parent: ViewGroup, listener: PsoSearchAdapter.Listener): LeisureEventLightViewHolder {
            val itemView = ViewUtils.inflateView(parent, R.layout.pso_search_result_item_layout)
            return LeisureEventLightViewHolder(itemView, listener)
        }
    }
}
