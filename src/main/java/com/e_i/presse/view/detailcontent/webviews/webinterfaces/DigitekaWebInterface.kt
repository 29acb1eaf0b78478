package com.e_i.presse.view.detailcontent.webviews.webinterfaces

import android.webkit.JavascriptInterface

/**
 * Bridge that receives the window messages of the page. The video player posts one naming its play
 * event when the reader starts it; every other message is ignored.
 */
class DigitekaWebInterface(private val listener: Listener) {

    @Suppress("unused")
    @JavascriptInterface
    fun onMessageReceived(message: String?) {
        if (message != null && message.contains(PLAY_EVENT, ignoreCase = true)) {
            listener.playerHasPlayed()
        }
    }

    interface Listener {
        fun playerHasPlayed()
    }

    companion object {
        private const val PLAY_EVENT = "play"
    }
}
