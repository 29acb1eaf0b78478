package com.e_i.presse.extensions

import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.annotation.ColorInt

/** Colours the view's background, keeping the shape of a shape background (corners, stroke). */
fun View._changeBackgroundColor(@ColorInt color: Int) {
    val drawable = background?.mutate()
    if (drawable is GradientDrawable) drawable.setColor(color) else setBackgroundColor(color)
}
