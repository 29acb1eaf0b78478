/*
 * Converts dp or sp Int values to whole pixels with the context's display metrics; toInt drops the
 * fraction, so 1 dp at density 1.5 gives 1.
 */
package com.e_i.presse.extensions

import android.content.Context
import android.util.TypedValue

fun Int._toPixelFromDp(context: Context): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), context.resources.displayMetrics).toInt()

fun Int._toPixelFromSp(context: Context): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, toFloat(), context.resources.displayMetrics).toInt()
