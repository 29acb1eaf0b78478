/*
 * Shows a back button and a web view that loads the customer-area help page named in the global
 * configuration, and tags the help screen once the activity exists. The configured URL goes
 * through CustomerAreaLinks.absoluteUrl and then CustomerAreaUtils.getUrlOfCustomerAreaForApp
 * before it is loaded.
 */
package com.e_i.presse.view.purchase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.view.FragmentBase
import com.e_i.presse.view.FragmentBaseListener
import com.e_i.presse.view.userprofile.CustomerAreaLinks
import com.e_i.presse.view.utils.CustomerAreaUtils

/**
 * How to change one's offer: the help page of the customer area (global configuration), on the authenticated site.
 */
class InAppPurchaseHelpFragment : FragmentBase<FragmentBaseListener>() {

    override fun getFragmentLayout(): Int = R.layout.fragment_inapp_purchase_help_layout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.findViewById<View>(R.id.back_button)?.setOnClickListener { listener?.userHasClickedOnBackButton() }
        // Null when the global configuration has no value yet; the web view is then hidden.
        val helpUrl = BaseApplication.getApplication().globalConfigurationRepository.value?.customerAreaHelpUrl
        view?.findViewById<WebView>(R.id.help_webview)?.let { webView ->
            if (helpUrl.isNullOrEmpty()) {
                webView.visibility = View.GONE
            } else {
                // With a WebViewClient set, links opened in the page load in this web view rather
                // than being handed to another app.
                webView.webViewClient = WebViewClient()
                webView.loadUrl(CustomerAreaUtils.getUrlOfCustomerAreaForApp(CustomerAreaLinks.absoluteUrl(helpUrl)))
            }
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        AnalyticsHelper.tagInAppPurchaseHelpScreen()
    }
}
