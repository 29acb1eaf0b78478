package com.e_i.presse.view.detailcontent.webviews.webinterfaces

import android.webkit.JavascriptInterface

/**
 * Bridge through which the page reports the top of the partner ad block, in CSS pixels (-1 when the
 * page has none).
 */
class AdPartnerPositionWebInterface(private val listener: Listener) {

    @Suppress("unused")
    @JavascriptInterface
    fun adPartnerAdHasBeenPlaced(topPosition: Int) {
        listener.adPartnerAdHasBeenPlaced(topPosition)
    }

    interface Listener {
        fun adPartnerAdHasBeenPlaced(topPosition: Int)
    }
}
