package com.e_i.presse.extensions

import android.graphics.Bitmap
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

import com.e_i.presse.core.view.CenteredImageSpan
import com.e_i.presse.view.utils.ImageLoadingUtils
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/**
 * Disables Copy and Paste for the current TextView.
 */
fun TextView._disableCopyAndPaste(){
    // Returning false from onCreateActionMode stops the selection mode from starting, so no copy
    // or paste menu appears.
    customSelectionActionModeCallback = object : ActionMode.Callback {
        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean { return false }
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean { return false }
        override fun onDestroyActionMode(mode: ActionMode?) { }
        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean { return false }
    }
    // Also blocks the long press that would begin a selection.
    isLongClickable = false
}

/**
 * Adds a click listener on every URL present inside the text of the current TextView.
 */
fun TextView._handleUrlClicks(onClicked: ((String) -> Unit)? = null) {
    val spannableTextInstance = SpannableStringBuilder.valueOf(text)
    val urlSpans = spannableTextInstance.getSpans(0, spannableTextInstance.length, URLSpan::class.java)
    for(urlSpan in urlSpans) {
        val span = object : ClickableSpan() {
            override fun onClick(view: View) {
                // With no callback, links stay styled but clicking them does nothing.
                if(onClicked != null){
                    onClicked(urlSpan.url)
                }
            }
        }
        // The ClickableSpan takes the URLSpan's exact range, so it must be added before
        // removeSpan. After removal, getSpanStart and getSpanEnd return -1.
        spannableTextInstance.setSpan(span, spannableTextInstance.getSpanStart(urlSpan), spannableTextInstance.getSpanEnd(urlSpan), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // Removing the URLSpan stops LinkMovementMethod from also running its default open-link
        // click. Only the callback is left.
        spannableTextInstance.removeSpan(urlSpan)
    }
    text = spannableTextInstance
    // Without a movement method, ClickableSpans never receive clicks.
    movementMethod = LinkMovementMethod.getInstance()
}

/**
 * Loads the image from its URL into the left of the text of the TextView, styling it based on the
 * parameters passed.
 *
 * @param image ImageUrl to load
 * @param imageSize Size of the image inside the TextView
 * @param imagePadding Padding from the image to the text of the TextView
 * @param tintColor If present, the tint color that is applied on the image simulating SRC_ATOP (no tint as default)
 */
fun TextView._loadImageBeforeText(image: String, imageSize: Int, imagePadding: Int?, @ColorInt tintColor: Int? = null) {
    // One pixel size is used both for the load request and, later, for the drawn size.
    val size = imageSize._toPixelFromDp(context)
    ImageLoadingUtils.loadFromUrlIntoTarget(image, size, size, object : Target {
        override fun onPrepareLoad(placeHolderDrawable: Drawable?) { }
        // On failure, the text and any existing drawable are left unchanged.
        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) { /* Do nothing */ }
        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            val drawable = BitmapDrawable(context.resources, bitmap)
            // Apply the color filter to the bitmap if present
            tintColor?.let{
                // BlendModeColorFilter needs API 29. Older versions use the equivalent PorterDuff
                // mode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    drawable.colorFilter = BlendModeColorFilter(tintColor, BlendMode.SRC_ATOP)
                } else {
                    drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP)
                }
            }
            setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            // When imagePadding is null, the previous compoundDrawablePadding is kept.
            imagePadding?.let{ compoundDrawablePadding = imagePadding._toPixelFromDp(context) }
        }
    })
}

/**
 * Loads the image from its URL into the left of the text of the TextView, styling it based on the
 * parameters passed using a span.
 *
 * @param image ImageUrl to load
 * @param imageSize Size of the image inside the TextView
 * @param tintColor If present, the tint color that is applied on the image simulating SRC_ATOP (no tint as default)
 * @param alignment Alignment of the image.
 */
fun TextView._loadImageBeforeTextWithSpan(image: String, imageSize: Int, alignment: Int, @ColorInt tintColor: Int? = null) {
    val size = imageSize._toPixelFromDp(context)
    ImageLoadingUtils.loadFromUrlIntoTarget(image, size, size, object : Target {
        override fun onPrepareLoad(placeHolderDrawable: Drawable?) { }
        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) { /* Do nothing */ }
        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            val drawable = BitmapDrawable(context.resources, bitmap)
            tintColor?.let{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    drawable.colorFilter = BlendModeColorFilter(tintColor, BlendMode.SRC_ATOP)
                } else {
                    drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP)
                }
            }

            // ImageSpan draws within the drawable's bounds, and a new BitmapDrawable's bounds are
            // empty. The size is already in pixels.
            drawable.setBounds(0, 0, size, size)
            val imageSpan = ImageSpan(drawable, alignment)
            // Only the first space carries the image. The second stays as a gap before the text.
            val modifiedRelatedName = SpannableString("  ")
            modifiedRelatedName.setSpan(
                imageSpan,
                0,
                1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            val spannableBuilder = SpannableStringBuilder()
            spannableBuilder.append(modifiedRelatedName)
            // Prepends to whatever text is current when the bitmap arrives. Each successful load
            // adds another image.
            spannableBuilder.append(this@_loadImageBeforeTextWithSpan.text)
            this@_loadImageBeforeTextWithSpan.text = spannableBuilder
        }
    })
}

/**
 * Removes the image that was added to the left of the text of the TextView.
 */
fun TextView._removeImageBeforeText() {
    setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    compoundDrawablePadding = 0
}

/**
 * Set a new resource image at the left of the text of the TextView.
 *
 * @param drawableId Resource id of the drawable.
 * @param textToSet Text to set after the image.
 * @param centerImage Whether the image is drawn with a CenteredImageSpan instead of a baseline-aligned span.
 */
fun TextView._setImageBeforeText(@DrawableRes drawableId: Int, textToSet: String, centerImage: Boolean = true){
    val span = SpannableStringBuilder()
    val spannableString = SpannableString(" ")
    // CenteredImageSpan is used by default. Otherwise the image sits on the text baseline.
    if(centerImage){
        spannableString.setSpan(CenteredImageSpan(context, drawableId), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    } else {
        spannableString.setSpan(ImageSpan(context, drawableId, DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    // The extra space separates the image from textToSet and carries no span.
    span.append(spannableString)
        .append(" ")
        .append(textToSet)
    text = span
}

/**
 * Set a clickable underline text after a generic text.
 *
 * @param beforeText Previous generic text before the underline clickable text.
 * @param textToUnderline Text to underline.
 * @param clickableSpan Clickable listener.
 */
fun TextView._setUnderlinedClickableTextAfterText(beforeText: String, textToUnderline: String, clickableSpan: ClickableSpan){
    // The helper takes textToUnderline first, so beforeText must be passed in third position.
    _setUnderlinedClickableTextWithBeforeAndAfterText(textToUnderline, clickableSpan,beforeText)
}

/**
 * Set a clickable underline text between two generic texts.
 *
 * @param beforeText Previous generic text before the underline clickable text.
 * @param textToUnderline Text to underline.
 * @param afterText Text placed after the underline section.
 * @param clickableSpan Clickable listener.
 */
fun TextView._setUnderlinedClickableTextInText(beforeText: String,
                                                textToUnderline: String, afterText:String, clickableSpan: ClickableSpan){
    _setUnderlinedClickableTextWithBeforeAndAfterText(textToUnderline, clickableSpan, beforeText, afterText)
}

/**
 * Set a clickable underline section text. You can set an optional text before and optional text after.
 * If no text to underline is given, the current text of the TextView is underlined.
 *
 * @param textToUnderline Text to underline.
 * @param clickableSpan Clickable listener.
 * @param beforeText Previous generic text before the underline clickable text.
 * @param afterText Text placed after the underline section.
 */
private fun TextView._setUnderlinedClickableTextWithBeforeAndAfterText(textToUnderline: String?=null, clickableSpan: ClickableSpan?=null, beforeText:String?=null,
                                                               afterText:String?=null){
    // A null or empty textToUnderline falls back to the TextView's current text.
    val workToUnderline: CharSequence? = (if(!textToUnderline.isNullOrEmpty()) textToUnderline else {
        this.text
    })

    // Returns without touching the text when there is nothing to underline.
    if(workToUnderline == null) {
        return
    }

    val spannableString = SpannableStringBuilder()

    if(!beforeText.isNullOrEmpty()){
        spannableString.append(beforeText)
    }

    val underlineSpan = SpannableString(workToUnderline)
    // Clicks reach this span only if the TextView has a movement method such as
    // LinkMovementMethod. This function never sets one.
    if(clickableSpan != null) {
        underlineSpan.setSpan(
            clickableSpan,
            0,
            workToUnderline.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }
    underlineSpan.setSpan(
        UnderlineSpan(),
        0,
        workToUnderline.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
    )

    spannableString.append(underlineSpan)

    if(!afterText.isNullOrEmpty()) {
        spannableString.append(afterText)
    }
    text = spannableString
}

/**
 * An empty textToUnderline underlines the current text instead.
 */
fun TextView._setUnderlinedText(textToUnderline: String){
    _setUnderlinedClickableTextWithBeforeAndAfterText(textToUnderline)
}

fun TextView._setUnderlinedTextAfterText(beforeText: String, textToUnderline: String){
    _setUnderlinedClickableTextWithBeforeAndAfterText(textToUnderline, beforeText=beforeText)
}

/**
 * Underlines the current text with no click handler.
 */
fun TextView._underlineText(){
    _setUnderlinedClickableTextWithBeforeAndAfterText()
}
