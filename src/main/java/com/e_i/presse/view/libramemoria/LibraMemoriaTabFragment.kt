package com.e_i.presse.view.libramemoria

import android.net.Uri
import com.e_i.presse.helpers.analytics.AnalyticsHelper

/**
 * The obituaries of the edition on the obituary site. Its own pages stay in the web view; other links go to
 * the app.
 */
class LibraMemoriaTabFragment : LibraMemoriaFragmentBase() {

    override fun loadPage() {
        val editionUrl = LIBRA_URL_BASE + (viewModel?.editionRelativeUrlBase ?: editionRelativeUrlBase ?: "").trimStart('/')
        webView?.loadUrl(editionUrl)
        AnalyticsHelper.External.tagLibraObituariesScreen()
    }

    override fun hasHandledLink(url: Uri): Boolean {
        if (url.host != Uri.parse(LIBRA_URL_BASE).host) {
            return false
        }
        AnalyticsHelper.External.tagOpenLibraDetailFromObituaries(url.toString())
        webView?.loadUrl(url.toString())
        return true
    }
}
