package com.e_i.presse.view.detailcontent.webviews.webinterfaces

import android.content.Context
import android.webkit.JavascriptInterface

/**
 * Bridge for a page that reports its own height. [javaScript] installs the observer in the page; it
 * calls back with the document height, in CSS pixels, each time the height changes.
 */
class HeightObserverWebInterface(private val listener: Listener, @Suppress("UNUSED_PARAMETER") context: Context) {

    val javaScript: String =
        "(function(){var last=-1;function report(){var h=Math.ceil(document.body.scrollHeight);" +
            "if(h!=last){last=h;window.HeightObserverInterface.onHeightChanged(h);}}" +
            "report();if(window.ResizeObserver){new ResizeObserver(report).observe(document.body);}" +
            "else{setInterval(report,1000);}})();"

    @Suppress("unused")
    @JavascriptInterface
    fun onHeightChanged(height: Int) {
        listener.onHeightChanged(height)
    }

    interface Listener {
        fun onHeightChanged(height: Int)
    }
}
