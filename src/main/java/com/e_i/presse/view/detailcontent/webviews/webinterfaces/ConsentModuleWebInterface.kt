/*
 * Exposes two methods that a web view's JavaScript can call, each forwarding a consent click to a
 * Listener, with purpose and vendor ids passed on as lists.
 */
package com.e_i.presse.view.detailcontent.webviews.webinterfaces

import android.webkit.JavascriptInterface

class ConsentModuleWebInterface(
    private val listener: Listener
) {

    @Suppress("unused")
    @JavascriptInterface
    fun authorizeAll() {
        listener.userHasClickedOnAuthorizeAll()
    }

    @Suppress("unused")
    @JavascriptInterface
    fun authorizeExternalContent(purposeIds: Array<String>, vendorIds: Array<String>) {
        // The incoming arrays are copied into lists before the listener receives them.
        listener.userHasClickedOnAuthorizeExternalContent(
            purposeIds.toList(),
            vendorIds.toList(),
        )
    }

    companion object {
        val TAG = "ConsentModuleWebInterface"
    }

    interface Listener {
        fun userHasClickedOnAuthorizeAll()
        fun userHasClickedOnAuthorizeExternalContent(purposeIds: List<String>, vendorIds: List<String>)
    }
}
