/*
 * Shows a portal HTML item inside a WebView and passes its links, consent actions, height changes
 * and nested scrolling to a Listener. bindView resets the load state and sizes the view, either
 * from the item height or from a height observer script. It then loads the item's HTML with its
 * consent placeholders filled in. Scripts sent through executeJsFunction wait in jsFunctions until
 * the WebViewClient reports that the page has finished, and then run in order. The JavaScript
 * interfaces call back into this holder, which clamps reported heights and forwards clicks to the
 * Listener.
 */
package com.e_i.presse.view.contentlist.viewholder.portal

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.e_i.presse.ApplicationData
import com.e_i.presse.R
import com.e_i.presse.SessionData
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.extensions._toPixelFromDp
import com.e_i.presse.helpers.skin.SkinThemeHelper
import com.e_i.presse.repository.portal.items.HtmlItem
import com.e_i.presse.view.common.CustomWebView
import com.e_i.presse.view.detailcontent.webviews.webinterfaces.ConsentModuleWebInterface
import com.e_i.presse.view.detailcontent.webviews.webinterfaces.HeightObserverWebInterface

@SuppressLint("SetJavaScriptEnabled")
class HtmlViewHolder private constructor(
    itemView: View,
    private val listener: Listener
) :

    PortalViewHolderBase<HtmlItem>(itemView),
    HotUpdatable,
    ConsentModuleWebInterface.Listener,
    HeightObserverWebInterface.Listener,
    CustomWebView.NestedScrollListener {

    companion object {

        /**
         * Upper bound in dp for heights reported by the page. onHeightChanged clamps larger
         * values, so 900 becomes 600 before pixel conversion.
         */
        private const val MAX_HEIGHT                                = 600
        /**
         * Placeholder tokens in the item HTML that applyCmpValues replaces. The backslash stops
         * Kotlin from treating the dollar sign as a string template.
         */
        private const val DIDOMI_CONSENT_KEY                        = "\${DIDOMI_CONSENT}"
        private const val DIDOMI_WEB_KEY                            = "\${DIDOMI_WEBKEY}"
        private const val INTERNAL_LINK_KEY                         = "templatelink"
        private const val SHOW_NOTICE_KEY                           = "showNotice"

        fun newInstance(parent: ViewGroup, listener: Listener) =
            HtmlViewHolder(ViewUtils.inflateView(parent, R.layout.portal_html_layout), listener)

    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Three-state load flag. It is null after bindView until a page starts, true while loading and
     * false once finished. Only false lets scripts run at once.
     */
    private var isWebViewLoading: Boolean? = null
    /**
     * Uses the item view itself when the layout root is the CustomWebView, and otherwise looks up
     * the child; every use of it is null-safe.
     */
    private val webView: CustomWebView? =
        if (itemView is CustomWebView) itemView else itemView.findViewById(R.id.web_view)
    private val heightObserverWebInterface = HeightObserverWebInterface(this, itemView.context)
    private val jsFunctions: MutableList<String> = mutableListOf()

    init {

        webView?.settings?.setJavaScriptEnabled(true)
        webView?.settings?.setUseWideViewPort(true)
        webView?.settings?.setLoadWithOverviewMode(true)
        // An alpha of 1 out of 255 makes the background nearly fully transparent.
        webView?.setBackgroundColor(Color.argb(1, 0, 0, 0))
        webView?.webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                isWebViewLoading = true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Set to false before the flush, so each executeJsFunction call below evaluates
                // its script instead of adding it back to the list being iterated.
                isWebViewLoading = false
                synchronized(jsFunctions) {
                    jsFunctions.forEach { executeJsFunction(it) }
                    jsFunctions.clear()
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                request?.url?.let { url ->
                    if (!hasHandledUrl(url)) {
                        listener.userHasClickedOnHtmlLink(url.toString())
                    }
                }
                // Always returns true, so the WebView never navigates by itself. Each link is
                // either handled by hasHandledUrl or passed to the listener.
                return true
            }

        }
        // The names given here are the global JavaScript object names that page scripts use to
        // call these interfaces.
        webView?.addJavascriptInterface(heightObserverWebInterface, "HeightObserverInterface")
        webView?.addJavascriptInterface(ConsentModuleWebInterface(this), ConsentModuleWebInterface.TAG)
        webView?.setNestedScrollListener(this)

    }

    override fun bindView(item: HtmlItem) {
        // Reset before anything is queued, so scripts left from the previously bound item are
        // dropped and new ones wait for this item's page.
        isWebViewLoading = null
        jsFunctions.clear()
        val height = item.height
        if (height != null) {
            webView?.layoutParams?.let { layoutParams ->
                layoutParams.height = height._toPixelFromDp(itemView.context)
                webView.layoutParams = layoutParams
            }
        } else {
            // With no fixed height, the observer script is queued and runs once the page loads. It
            // reports back through onHeightChanged.
            executeJsFunction(heightObserverWebInterface.javaScript)
        }
        // The base URL depends on whether the session is authenticated, and relative URLs in the
        // HTML resolve against it.
        webView?.loadDataWithBaseURL(
            if (SessionData.isUserAuthenticated())
                ApplicationData.getAuthenticatedWebsiteBaseUrl()
            else ApplicationData.getWebsiteBaseUrl(),
            applyCmpValues(item.html),
            "text/html",
            null,
            null
        )
    }

    private fun applyCmpValues(html: String): String {
        // Without a user authorisation, the consent placeholder is replaced with an empty string.
        val consent = SessionData.getUserAuthorisation()?.javascriptConsent ?: ""
        val consentHtml = html.replace(DIDOMI_CONSENT_KEY, consent)
        val didomiWebKey = itemView.context.getString(R.string.didomi_web_key)
        return consentHtml.replace(DIDOMI_WEB_KEY, didomiWebKey)
    }

    private fun executeJsFunction(jsFunction: String) {
        // Queue the script until the page has finished loading
        if (webView == null || isWebViewLoading != false) {
            jsFunctions.add(jsFunction)
        } else {
            // On the main thread the script is evaluated directly; from any other thread the call
            // is posted to the WebView.
            if (Thread.currentThread() == Looper.getMainLooper().thread) {
                webView.evaluateJavascript(jsFunction, null)
            } else {
                webView.post { webView.evaluateJavascript(jsFunction, null) }
            }
        }
    }

    // region CmpWebView

    private fun hasHandledUrl(url: Uri): Boolean {
        if (
            url.scheme == INTERNAL_LINK_KEY &&
            url.authority == SHOW_NOTICE_KEY
        ) {
            listener.userHasClickedOnCmpShowNotice()
            return true
        }
        return false
    }

    // endregion

    override fun applySkin(skinTheme: SkinThemeHelper.SkinTheme) {

    }

    // region CustomWebView.NestedScrollListener

    override fun isNestedScrolling(value: Boolean) {
        // Passes the WebView's nested-scroll state on, so the listener can stop the parent list
        // from scrolling.
        listener.disableParentListScroll(value)
    }

    // endregion

    override fun onHeightChanged(height: Int) {
        // Posted to the main looper so the layout change runs on the UI thread, whichever thread
        // the height interface calls from.
        handler.post {
            webView?.layoutParams?.let { layoutParams ->
                val newHeight = if (height > MAX_HEIGHT) MAX_HEIGHT else height
                layoutParams.height = newHeight._toPixelFromDp(itemView.context)
                webView.layoutParams = layoutParams
            }
        }
    }

    // region ConsentModuleWebInterface

    fun setConsentJavaScript(consentJavaScript: String) {
        // Queued like any other script while the page has not finished loading.
        executeJsFunction(consentJavaScript)
    }

    override fun userHasClickedOnAuthorizeAll() {
        listener.userHasClickedOnCmpAuthorizeAll()
    }

    override fun userHasClickedOnAuthorizeExternalContent(
        purposeIds: List<String>,
        vendorIds: List<String>,
    ) {
        listener.userHasClickedOnCmpAuthorizeExternalContent(purposeIds, vendorIds)
    }

    // endregion

    interface Listener {

        fun disableParentListScroll(value: Boolean)

        fun userHasClickedOnHtmlLink(url: String)

        fun userHasClickedOnCmpAuthorizeExternalContent(
            purposeIds: List<String>,
            vendorIds: List<String>
        )

        fun userHasClickedOnCmpAuthorizeAll()

        fun userHasClickedOnCmpShowNotice()

    }

}
