/*
 * Base fragment that hosts a JavaScript-enabled web view, lets the subclass load its page through
 * loadPage, and runs consent scripts supplied by a view model. A script that arrives while the
 * page is loading, or while there is no web view, waits in a one-slot holder and runs when
 * onPageFinished fires. Taps on links to another path leave the web view; the subclass's
 * hasHandledLink sees them first, then the listener. onViewCreated builds the view model from
 * editionRelativeUrlBase and starts observing scripts before it calls loadPage.
 */
package com.e_i.presse.view.libramemoria

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.R
import com.e_i.presse.view.FragmentBase
import com.e_i.presse.view.FragmentBaseListener
import com.e_i.presse.view.common.LoadingView
import com.e_i.presse.view.utils.NavigationUtils
import com.google.android.gms.ads.MobileAds

abstract class LibraMemoriaFragmentBase : FragmentBase<LibraMemoriaFragmentBase.Listener>() {

    val INTERNAL_LINK_KEY = "templatelink"
    val LIBRA_URL_BASE = "https://www.libramemoria.com/"

    var editionRelativeUrlBase: String? = null

    var loadingView: LoadingView? = null
    var webView: WebView? = null

    var viewModel: LibraMemoriaFagmentViewModel? = null

    /**
     * Starts as true so scripts go to the slot until the first page finishes; onDestroyView resets
     * it for the next view.
     */
    private var isWebViewLoading: Boolean = true
    /**
     * Holds at most one pending script, and a newer script replaces an older one that has not run.
     */
    private val consentJs = arrayOfNulls<String?>(1)

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_libra_memoria
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = super.onCreateView(inflater, container, savedInstanceState)!!

        // Find the loading view and the web view
        loadingView = view.findViewById(R.id.loading_view)

        webView = view.findViewById(R.id.web_view)
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.useWideViewPort = true
        webView?.settings?.loadWithOverviewMode = true
        // An alpha of 1 out of 255 leaves the background almost fully transparent.
        webView?.setBackgroundColor(Color.argb(1, 0, 0, 0))
        webView?.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                isWebViewLoading = false
                // Runs the deferred script once, then clears the slot so a later page load does
                // not run it again.
                if (!consentJs[0].isNullOrEmpty()) {
                    synchronized(consentJs) {
                        executeJsFunction(consentJs[0]!!)
                        consentJs[0] = null
                    }
                }
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                isWebViewLoading = true
                loadingView?.visibility = View.GONE
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

                // Same-page links of the website stay in the web view, all others go to handleLink
                request?.url?.also { url ->
                    if (NavigationUtils.isUrlOfWebsite(url.toString())
                        && view?.url != null && Uri.parse(view.url).encodedPath == url.encodedPath) {
                        // Returning false keeps the navigation inside the web view: for example, a
                        // link on the site from /a?x=1 to /a?x=2 shares the encoded path /a.
                        return false
                    }
                    handleLink(url)
                }
                // Returning true cancels the web view's own loading, including when the request or
                // its url is null.
                return true
            }
        }
        webView?.also {
            MobileAds.registerWebView(it)
        }
        return view
    }

    abstract fun loadPage();

    abstract fun hasHandledLink(url: Uri): Boolean;

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewModelFactory = LibraMemoriaFagmentViewModel.Factory(editionRelativeUrlBase)

        viewModel = ViewModelProvider(this, viewModelFactory).get(LibraMemoriaFagmentViewModel::class.java)

        viewModel?.getConsentJavaScriptLiveData()?.observe(viewLifecycleOwner) { result ->
            if (!result.isNullOrEmpty()) {
                executeJsFunction(result)
            }
        }

        loadPage()
    }

    override fun onDestroyView() {
        loadingView = null
        webView = null
        isWebViewLoading = true
        super.onDestroyView()
    }

    private fun executeJsFunction(jsFunction: String) {
        // The script runs at once only with a live web view that is not loading, and it is posted
        // to the web view when called off the main thread; otherwise it waits in the slot.
        if (webView != null && !isWebViewLoading) {
            if (Thread.currentThread() == Looper.getMainLooper().thread) {
                webView!!.evaluateJavascript(jsFunction, null)
            } else {
                webView!!.post {
                    webView!!.evaluateJavascript(
                        jsFunction,
                        null
                    )
                }
            }
        } else {
            consentJs[0] = jsFunction
        }
    }

    private fun handleLink(url : Uri) {
        // The subclass gets first refusal, and any link it does not handle goes to the listener,
        // if one is set.
        if (!hasHandledLink(url)) {
            listener?.userHasClickedOnLink(url.toString())
        }
    }

    interface Listener : FragmentBaseListener {
        fun userHasClickedOnLink(url: String)
    }
}
