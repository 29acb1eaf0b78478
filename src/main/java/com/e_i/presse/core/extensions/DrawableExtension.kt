/*
 * Tints a drawable from a colour resource id.
 */
package com.e_i.presse.core.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/** Tints this drawable with the colour resource. */
fun Drawable._tint(context: Context, @ColorRes color: Int) {
    // The resource id is first resolved to a colour value for this context.
    DrawableCompat.setTint(this, ContextCompat.getColor(context, color))
}
