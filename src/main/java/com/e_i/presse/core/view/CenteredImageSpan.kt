package com.e_i.presse.core.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ImageSpan
import androidx.annotation.DrawableRes

/** An image span drawn centred on the line's height instead of on its baseline. */
class CenteredImageSpan(context: Context, @DrawableRes drawableId: Int) : ImageSpan(context, drawableId) {
    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val drawable = drawable
        canvas.save()
        canvas.translate(x, (top + (bottom - top - drawable.bounds.height()) / 2).toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }
}
