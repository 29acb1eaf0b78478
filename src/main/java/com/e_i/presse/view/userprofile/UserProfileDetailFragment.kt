/*
 * Shows a customer-area page in a WebView and keeps the user inside that area while it is open.
 * The menu URL from the view model is loaded with the authenticated base prefixed, and links are
 * either kept in the WebView or handed to the Listener. Scripts sent while a page loads are queued
 * and run once onPageFinished fires. Back actions ask the page for a go-back URL before leaving.
 * File-chooser requests are bridged through an activity-result launcher, with uploadMessage
 * holding the pending callback. Views are wired in onCreateView, the view model in onViewCreated,
 * and both are released in onDestroyView.
 */
package com.e_i.presse.view.userprofile

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider

import com.e_i.presse.ApplicationData
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.businessmodel.navigation.Link
import com.e_i.presse.businessmodel.user.profile.CustomerAreaMenu
import com.e_i.presse.helpers.didomi.DidomiHelper
import com.e_i.presse.view.FragmentBase
import com.e_i.presse.view.FragmentBaseListener
import com.e_i.presse.view.common.CustomToolbar

class UserProfileDetailFragment : FragmentBase<UserProfileDetailFragment.Listener>(), CustomToolbar.Listener {

    companion object {
        /**
         * Script evaluated on back; its result is the page URL to step back to, or "null" when the
         * page has none.
         */
        private const val GO_BACK_JS = "EidPresse.MobileNavigation.GetGoBackUrl()"
    }

    override fun getFragmentLayout() = R.layout.user_profile_detail_layout
    private var viewModel: UserProfileDetailFragmentViewModel? = null
    private var toolbar: CustomToolbar? = null
    private var helpButton: View? = null
    private var helpGroup: Group? = null
    private var webView: WebView? = null
    private var loadingView: View? = null
    private var currentPageUrl: String? = null
    private var uploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * Starts true and is reset in onPageStarted and onDestroyView; while true, executeJsFunction
     * queues scripts instead of running them.
     */
    private var isWebViewLoading = true
    /**
     * Keyed by script text, so queuing the same script twice keeps only the last callback.
     */
    private val jsFunctions = mutableMapOf<String, ValueCallback<String>?>()
    /**
     * Registered during field initialisation, as the Activity Result API requires before the
     * fragment is created. On cancel, parseResult yields null, which still answers the pending
     * callback.
     */
    private val fileChooserLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { activityResult ->
            if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(
                        activityResult.resultCode,
                        activityResult.data
                    )
                )
                // Cleared so the same WebView callback is never answered twice.
                uploadMessage = null
            }
        }

    var customerAreaMenu: CustomerAreaMenu? = null
    var wasOpenedFromExternalLink = false

    private fun executeJsFunction(jsFunction: String, callback: ValueCallback<String>? = null) {
        if (!isWebViewLoading) {
            // On the main thread the script runs at once; otherwise it is posted to the WebView's
            // thread.
            if (Thread.currentThread() == Looper.getMainLooper().thread) {
                webView?.evaluateJavascript(jsFunction, callback)
            } else {
                webView?.post {
                    webView?.evaluateJavascript(jsFunction, null)
                }
            }
        } else {
            jsFunctions["$jsFunction"] = callback
        }
    }

    /**
     * The WebView always gets the absolute authenticated URL, while currentPageUrl keeps the
     * normalized form without the prefix.
     */
    private fun getFinalUrl(url: String): String = ApplicationData.getAuthenticatedWebsiteBaseUrl() + DidomiHelper.addDisableNoticeParam(url)

    private fun handleBackAction() {
        // If the page is still loading, this callback waits in the queue until onPageFinished.
        executeJsFunction(GO_BACK_JS) { url ->
            if (!url.isNullOrEmpty() && url != "null") {
                // evaluateJavascript returns JSON, so a string result arrives wrapped in quotes,
                // e.g. "\"/a/b\"" becomes /a/b.
                val normalizedUrl = viewModel?.normalizeUrl(url.replace("\"", ""))
                if (!normalizedUrl.isNullOrEmpty()) {
                    // Stepping back to the homepage is treated as leaving, so it falls through to
                    // the listener instead.
                    if (URLUtil.isValidUrl(getFinalUrl(normalizedUrl)) && normalizedUrl != viewModel?.homepageUrl) {
                        loadUrl(normalizedUrl)
                        return@executeJsFunction
                    }
                }
            }
            if (wasOpenedFromExternalLink) {
                listener?.userHasClickedOnCloseProfile()
            } else {
                listener?.userHasClickedOnBackButton()
            }
        }

        // Runs immediately, before the script answers, using the page shown when back was pressed.
        updateSelectedNewsletters()
    }

    private fun loadUrl(url: String) {
        // When normalizeUrl yields null, nothing loads and currentPageUrl keeps its previous
        // value.
        viewModel?.normalizeUrl(url)?.let { nextUrl ->
            webView?.loadUrl(getFinalUrl(nextUrl))
            currentPageUrl = nextUrl
        }
    }

    private fun updateSelectedNewsletters() {
        currentPageUrl?.let { pageUrl ->
            if (pageUrl.contains(ApplicationData.getNewsletterSettingsURL())) {
                BaseApplication.getApplication().newsletterRepository.invalidate()
            }
        }
    }

    /**
     * Back is always handled here asynchronously; leaving happens later through the listener in
     * handleBackAction.
     */
    override fun onBackPressed(): Boolean {
        handleBackAction()
        return false
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = super.onCreateView(inflater, container, savedInstanceState)!!

        toolbar = v.findViewById(R.id.toolbar)
        helpButton = v.findViewById(R.id.v_help_button)
        helpGroup = v.findViewById(R.id.g_help)
        webView = v.findViewById(R.id.wv_detail)
        loadingView = v.findViewById(R.id.loading_view)

        toolbar?.listener = this

        // JavaScript is needed for GO_BACK_JS and the consent scripts.
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.useWideViewPort = true
        webView?.settings?.loadWithOverviewMode = true

        // Alpha 1 out of 255, so the background is almost fully transparent.
        webView?.setBackgroundColor(Color.argb(1, 0, 0, 0))

        webView?.webChromeClient = object : WebChromeClient() {

            override fun onReceivedTitle(view: WebView?, title: String?) {
                // The page title replaces the menu label set in onViewCreated.
                toolbar?.labelText = title
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: WebChromeClient.FileChooserParams?
            ): Boolean {
                // Any earlier pending request is answered with null first, so it is not left
                // waiting.
                uploadMessage?.onReceiveValue(null)
                uploadMessage = null

                uploadMessage = filePathCallback

                val intent = fileChooserParams?.createIntent()

                try {
                    fileChooserLauncher.launch(intent)
                } catch (e: Exception) {
                    // Launch can throw, e.g. with no app to handle the intent; returning false
                    // tells the WebView no chooser was shown.
                    uploadMessage = null
                    return false
                }
                return true
            }
        }

        webView?.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                loadingView?.visibility = View.GONE
                // Set to false before the flush, so each queued script runs at once instead of
                // being queued again.
                isWebViewLoading = false
                synchronized (jsFunctions) {
                    jsFunctions.entries.forEach {
                        executeJsFunction(it.key, it.value)
                    }
                    jsFunctions.clear()
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                loadingView?.visibility = View.VISIBLE
                isWebViewLoading = true
            }

            // Returning true stops the WebView loading the URL itself. Customer-area URLs stay in
            // the view, except the homepage, which leaves. Other URLs are normalized and retried;
            // if they still fall outside the area, or normalize to null, they go to the listener.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                request?.url?.toString()?.let {
                    if (viewModel?.isCustomerAreaUrl(it) == true) {
                        if (viewModel?.homepageUrl?.let { homepage -> it.contains(homepage) } == true) {
                            updateSelectedNewsletters()
                            listener?.userHasClickedOnBackButton()
                        } else {
                            currentPageUrl = viewModel?.normalizeUrl(it) ?: it
                            // The base implementation returns false, so the WebView loads the
                            // request as is.
                            return super.shouldOverrideUrlLoading(view, request)
                        }
                        return true
                    } else {
                        viewModel?.normalizeUrl(it)?.let { url ->
                            if (viewModel?.isCustomerAreaUrl(url) == true) {
                                if (viewModel?.homepageUrl?.let { homepage -> url.contains(homepage) } == true) {
                                    updateSelectedNewsletters()
                                    listener?.userHasClickedOnBackButton()
                                } else {
                                    // The normalized URL is loaded with the authenticated base,
                                    // since the raw link would miss the prefix.
                                    view?.loadUrl(getFinalUrl(url))
                                    currentPageUrl = url
                                }
                            } else {
                                listener?.userHasClickedOnLink(it)
                            }
                            return true
                        }

                        listener?.userHasClickedOnLink(it)
                        return true
                    }
                }
                // Reached only when the request or its URL is null.
                return super.shouldOverrideUrlLoading(view, request)
            }
        }

        return v
    }

    override fun onDestroyView() {
        customerAreaMenu = null
        toolbar = null
        helpButton = null
        helpGroup = null
        webView = null
        loadingView = null
        uploadMessage = null
        // Reset so scripts queue until the next page finishes loading.
        isWebViewLoading = true
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val app = BaseApplication.getApplication()
        // customerAreaMenu must be set before the view is created. On view recreation,
        // ViewModelProvider returns the existing model, so the menu survives the null set in
        // onDestroyView.
        val viewModelFactory = UserProfileDetailFragmentViewModel.Factory(app, customerAreaMenu)
        viewModel = ViewModelProvider(this, viewModelFactory).get(UserProfileDetailFragmentViewModel::class.java)

        viewModel?.let {
            // Without a menu there is nothing to show, so the fragment asks to be closed.
            if (it.menu == null) {
                if (wasOpenedFromExternalLink) {
                    listener?.userHasClickedOnCloseProfile()
                } else {
                    listener?.userHasClickedOnBackButton()
                }
            }
        }

        toolbar?.labelText = viewModel?.menu?.label
        viewModel?.menu?.url?.let {
            loadUrl(it)
        }

        // The help button is only wired and shown for a non-empty URL; otherwise the group keeps
        // its layout visibility.
        viewModel?.helpButtonUrlLiveData?.observe(viewLifecycleOwner) { url ->
            if (!url.isNullOrEmpty()) {
                helpButton?.setOnClickListener {
                    loadUrl(url)
                }

                helpGroup?.visibility = View.VISIBLE
            }
        }

        viewModel?.consentJavaScriptLiveData?.observe(viewLifecycleOwner) {
            if (!it.isNullOrEmpty()) {
                // Queued if the page is still loading.
                executeJsFunction(it)
            }
        }

        viewModel?.tagScreen()
    }

    override fun shouldSecureContentFragment() = true

    override fun userHasClickedOnBackButton() {
        handleBackAction()
    }

    override fun userHasClickedOnRightButton() {
    }

    override fun userHasClickedOnToolbar() {
        webView?.let {
            // Animates the WebView's scrollY back to the top over 500 ms.
            val animator = ObjectAnimator.ofInt(it, "scrollY", it.scrollY, 0)
            animator.duration = 500
            animator.start()
        }
    }

    /**
     * Implemented by the host; close is used when the profile was opened from an external link,
     * and back is used otherwise.
     */
    interface Listener : FragmentBaseListener {
        fun userHasClickedOnCloseProfile()
        fun userHasClickedOnLink(link: Link)
        fun userHasClickedOnLink(url: String)
    }
}
