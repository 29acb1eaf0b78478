/*
 * Fills one regular list cell from a ContentLight: its image, content-type badge,
 * headline-prefixed title with an optional restricted icon, preview text, ongoing-live indicator,
 * background and read-later toggle. bind is the entry point and calls the setters in a fixed
 * order, and the open hooks (text colors, headline font, span alignment, no-image visibility) let
 * subclasses restyle the cell without changing that flow. A HistoryState of READ dims the
 * headline, title, preview and image. The read-later state is stored only in the button's
 * isSelected flag, which storage sets on bind and each click flips before notifying the listener
 * and retinting.
 */
package com.e_i.presse.view.contentlist.viewholder

import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Build
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.ContentType
import com.e_i.presse.businessmodel.editorial.layout.BlockModel
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.extensions._toPixelFromDp
import com.e_i.presse.extensions._loadImageBeforeTextWithSpan
import com.e_i.presse.helpers.contenthistory.HistoryState
import com.e_i.presse.helpers.skin.SkinThemeHelper
import com.e_i.presse.utils.ImageUtils
import com.e_i.presse.view.utils.ContentUtils
import com.e_i.presse.view.utils.ImageLoadingUtils

/**
 * Views are looked up once, at construction, and any of them may be null when the inflated layout
 * lacks that id; every use goes through a safe call or a null check, so that part of the cell is
 * simply skipped.
 */
open class ContentCellRegularViewHolder(itemView: View, private val listener: Listener?) :
    RecyclerView.ViewHolder(itemView) {

    interface Listener {
        /**
         * Receives the position and the already flipped selection, so isSelected is the state the
         * user has just chosen.
         */
        fun userHasClickedOnReadLaterButton(position: Int, isSelected: Boolean)
    }

    private val container: ViewGroup? = itemView.findViewById(R.id.container)
    private val separator: View? = itemView.findViewById(R.id.separator)
    internal val imageView: ImageView? = itemView.findViewById(R.id.iv_image)
    private val titleTextView: TextView? = itemView.findViewById(R.id.tv_title)
    private val onGoingLiveTextView: TextView? = itemView.findViewById(R.id.tv_ongoing_live)
    private val previewTextView: TextView? = itemView.findViewById(R.id.tv_preview)
    internal val readLaterImageView: ImageView? = itemView.findViewById(R.id.read_later_button)
    private val contentTypeImageView: ImageView? = itemView.findViewById(R.id.iv_content_type)
    private val contentTypeGalleryTextView: TextView? = itemView.findViewById(R.id.tv_content_type_gallery)


    companion object {
        // Inflates the regular cell layout into parent; the view returned by ViewUtils becomes
        // itemView.
        fun newInstance(parent: ViewGroup, listener: Listener): ContentCellRegularViewHolder {
            return ContentCellRegularViewHolder(
                ViewUtils.inflateView(
                    parent,
                    R.layout.content_cell_regular_layout
                ), listener
            )
        }
    }

    init {
        // The touch zone forwards its clicks to the read-later button
        itemView.findViewById<View>(R.id.read_later_button_touch_zone)?.setOnClickListener {
            // performClick runs whatever listener bind last installed on the button, so both zones
            // share one toggle path.
            readLaterImageView?.performClick()
        }
    }

    /**
     * Both badge views are hidden first so that a recycled holder never keeps the previous item's
     * badge. Galleries show their image count as text, and other types show an icon only when the
     * lookup returns a nonzero resource id.
     */
    private fun setContentTypeIcon(contentType: ContentType, numberOfImages: Int?) {
        contentTypeImageView?.visibility = View.GONE
        contentTypeGalleryTextView?.visibility = View.GONE
        if (contentType == ContentType.GALLERY) {
            // A null count sets null text, which leaves the badge visible but empty.
            contentTypeGalleryTextView?.text = numberOfImages?.toString()
            contentTypeGalleryTextView?.visibility = View.VISIBLE
        } else {
            val multimediaContentNewIcon = ContentUtils.getMultimediaContentNewIcon(contentType)
            if (multimediaContentNewIcon != 0) {
                contentTypeImageView?.setImageDrawable(
                    ContextCompat.getDrawable(
                        itemView.context,
                        multimediaContentNewIcon
                    )
                )
                contentTypeImageView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Every visual state is set in both directions here because holders are reused for different
     * items, so any branch that shows something has a matching branch that hides or resets it.
     */
    open fun bind(
        content: ContentLight,
        historyState: HistoryState,
        blockModel: BlockModel? = null,
        skinKey: String? = null
    ) {
        setImage(content.image?.url, content.image?.caption, historyState)
        setContentTypeIcon(content.type, content.images?.numberOfImages)
        setHeadlineAndTitle(
            content.headline,
            content.title,
            historyState,
            content.isRestrictedContent,
            content.isOngoingLive,
            content.skinKey
        )
        setPreview(content.text, historyState)

        if (content.isOngoingLive) {
            // The animated drawable is created anew on each bind of a live item and started only
            // after it is attached as the left compound drawable.
            AnimatedVectorDrawableCompat.create(itemView.context, R.drawable.ic_ongoing_live)?.also {
                onGoingLiveTextView?.setCompoundDrawablesWithIntrinsicBounds(it, null, null, null)
                onGoingLiveTextView?.compoundDrawablePadding =
                    4._toPixelFromDp(itemView.context)
                onGoingLiveTextView?.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                it.start()
            }
            onGoingLiveTextView?.visibility = View.VISIBLE
        } else {
            onGoingLiveTextView?.visibility = View.GONE
            // Clearing the drawable drops the animation that a previous live item left on a
            // recycled holder.
            onGoingLiveTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }

        // The skin color applies only when the block is SKINNED and a key is given; if the skin
        // lookup returns null, this bind sets no background color.
        if (blockModel == BlockModel.SKINNED && skinKey != null) {
            SkinThemeHelper.getSkin(skinKey, itemView.context)?.let { skin ->
                container?.setBackgroundColor(skin.backgroundColor)
            }
        } else {
            container?.setBackgroundColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.background
                )
            )
        }

        // The initial selection comes from read-later storage, so it reflects saved state rather
        // than earlier taps on a recycled holder.
        readLaterImageView?.isSelected =
            BaseApplication.getApplication().readLaterHelper.contentAlreadyAddedInStorage(content)

        tintReadLaterIcon()

        // The listener is replaced on every bind, and adapterPosition is read at click time, so it
        // gives the holder's current position.
        readLaterImageView?.setOnClickListener {
            // The state is flipped before the callback, which then receives the new value, and the
            // tint follows it.
            it.isSelected = !it.isSelected
            listener?.userHasClickedOnReadLaterButton(adapterPosition, it.isSelected)
            tintReadLaterIcon()
        }

        // bind always shows the separator; bindWithNoSeparator hides it again after the full bind.
        separator?.visibility = View.VISIBLE
    }

    fun bindWithNoSeparator(
        content: ContentLight,
        historyState: HistoryState,
        blockModel: BlockModel? = null,
        skinKey: String? = null
    ) {
        bind(content, historyState, blockModel, skinKey)
        separator?.visibility = View.GONE
    }

    /**
     * Returns a color resource id, not a color; callers resolve it with ContextCompat.getColor.
     */
    open fun getTextColor(historyState: HistoryState): Int =
        when (historyState == HistoryState.READ) {
            true -> R.color.text_medium
            false -> R.color.text
        }

    open fun getHeadlineTextColor(historyState: HistoryState): Int {
        return when (historyState == HistoryState.READ) {
            true -> R.color.text_medium
            false -> R.color.main
        }
    }

    /**
     * The font is applied to the headline only on API 28 and later; below that, a bold style is
     * used instead.
     */
    open fun getHeadlineTextFont() = R.font.merriweather_sans_extrabold

    open fun getDrawableSpanAlignment(): Int {
        return ImageSpan.ALIGN_BOTTOM
    }

    /**
     * Subclasses can return INVISIBLE here to keep the image's space when there is no URL.
     */
    open fun noImageVisibility(): Int {
        return View.GONE
    }

    open fun setHeadlineAndTitle(
        headline: String?,
        title: String,
        historyState: HistoryState,
        addRestrictedIcon: Boolean,
        isOngoingLive: Boolean,
        contentSkin: String?
    ) {
        if (titleTextView != null) {
            val skin = SkinThemeHelper.getSkin(contentSkin, itemView.context)

            // An empty or null headline gives no prefix even if a skin exists. A resolved skin
            // replaces the headline text with its label, so headline "Sport" without a skin
            // becomes "Sport. ".
            val topic = when {
                headline.isNullOrEmpty() -> null
                skin != null -> SpannableString("${skin.label}. ")
                else -> SpannableString("$headline. ")
            }
            topic?.let {
                val font = ResourcesCompat.getFont(itemView.context, getHeadlineTextFont())
                // The TypefaceSpan constructor that takes a Typeface needs API 28, so older
                // devices and a failed font load both fall back to StyleSpan bold.
                if (font != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    topic.setSpan(
                        TypefaceSpan(font),
                        0,
                        topic.length,
                        SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } else {
                    topic.setSpan(
                        StyleSpan(Typeface.BOLD),
                        0,
                        topic.length,
                        SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                topic.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            itemView.context,
                            getHeadlineTextColor(historyState)
                        )
                    ),
                    0,
                    topic.length,
                    SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            // The two trailing spaces reserve room for the icon. For title "Hello" (length 5) the
            // string is "Hello  ": index 5 stays a gap, and the ImageSpan replaces index 6.
            val titleSpannable = SpannableString("$title  ")
            titleSpannable.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        itemView.context,
                        getTextColor(historyState)
                    )
                ),
                0,
                titleSpannable.length,
                SPAN_EXCLUSIVE_EXCLUSIVE
            )

            if (addRestrictedIcon) {
                val restrictedIcon =
                    ContextCompat.getDrawable(itemView.context, R.drawable.ic_subscribe)
                restrictedIcon?.also {
                    // ImageSpan draws using the drawable's bounds, so they are set to an 18dp
                    // square before the span is built.
                    val iconSize = 18._toPixelFromDp(titleTextView.context)
                    restrictedIcon.setBounds(0, 0, iconSize, iconSize)
                    titleSpannable.setSpan(
                        ImageSpan(restrictedIcon, getDrawableSpanAlignment()),
                        title.length + 1,
                        title.length + 2,
                        SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }

            // SpannableStringBuilder.append keeps the spans of each part, so the headline and
            // title keep their separate colors and fonts.
            val combineTitle = SpannableStringBuilder()
            topic?.also {
                combineTitle.append(topic)
            }
            combineTitle.append(titleSpannable)
            titleTextView.text = combineTitle

            // The pictogram is loaded only when there is both a headline prefix and a resolved
            // skin, that is, a non-empty headline whose content skin was found.
            topic?.also {
                skin?.also {
                    titleTextView._loadImageBeforeTextWithSpan(it.pictoUrl, 16, 1)
                }
            }
        }
    }

    /**
     * An empty URL hides the image through noImageVisibility. Otherwise, a small-display URL loads
     * with a placeholder, and read items are drawn at 0.6 alpha.
     */
    open fun setImage(imageUrl: String?, imageDescription: String?, historyState: HistoryState) {
        if (imageUrl.isNullOrEmpty()) {
            imageView?.visibility = noImageVisibility()
        } else {
            imageView?.visibility = View.VISIBLE

            ImageLoadingUtils.loadImageFromUrl(
                imageView,
                ImageUtils.getUrlForSmallDisplay(imageUrl),
                R.drawable.sh_placeholder,
                ImageView.ScaleType.CENTER_CROP
            )
            when (historyState == HistoryState.READ) {
                true -> imageView?.alpha = .6f
                false -> imageView?.alpha = 1f
            }
        }
        // A null caption clears the content description.
        imageView?.contentDescription = imageDescription
    }

    open fun setPreview(preview: String?, historyState: HistoryState) {
        // The preview is cleared and made INVISIBLE rather than GONE, so the cell keeps its height
        // when there is no text.
        if (preview.isNullOrEmpty()) {
            previewTextView?.text = null
            previewTextView?.visibility = View.INVISIBLE
        } else {
            previewTextView?.text = preview
            previewTextView?.visibility = View.VISIBLE
            // The preview color is set only when there is text, since hidden empty previews need
            // no color.
            previewTextView?.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    getTextColor(historyState)
                )
            )
        }
    }

    /**
     * Selected shows the main color at full opacity; unselected shows the medium text color at
     * 0.54 alpha. SRC_ATOP tints only the icon's drawn pixels.
     */
    open fun tintReadLaterIcon() {
        if (readLaterImageView != null) {
            when (readLaterImageView.isSelected) {
                true -> {
                    readLaterImageView.setColorFilter(
                        ContextCompat.getColor(itemView.context, R.color.main),
                        PorterDuff.Mode.SRC_ATOP
                    )
                    readLaterImageView.alpha = 1f
                }
                else -> {
                    readLaterImageView.setColorFilter(
                        ContextCompat.getColor(itemView.context, R.color.text_medium),
                        PorterDuff.Mode.SRC_ATOP
                    )
                    readLaterImageView.alpha = 0.54f
                }
            }
        }
    }

    /**
     * Read from resources on each access, so it follows the qualifier that is active for the
     * current configuration.
     */
    internal val isTablet: Boolean
        get() = itemView.context.resources.getBoolean(R.bool.is_tablet)

}
