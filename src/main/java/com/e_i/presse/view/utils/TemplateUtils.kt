package com.e_i.presse.view.utils

import kotlin.math.roundToInt

/**
 * Values the content templates read.
 */
object TemplateUtils {
    /** The CSS classes of the page: the device kind and the zoom level in percent, e.g. "smartphone zoom-120". */
    @JvmStatic
    fun getDeviceAndZoomLevel(isTablet: Boolean, zoomLevel: Float): String =
        "${if (isTablet) "tablet" else "smartphone"} zoom-${(zoomLevel * 100).roundToInt()}"
}
