package com.e_i.presse.view.userprofile

import android.net.Uri
import com.e_i.presse.ApplicationData

/**
 * Customer area links, which come absolute, from the host root ("/c/...") or relative to the authenticated site.
 */
object CustomerAreaLinks {

    private val base: String get() = ApplicationData.getAuthenticatedWebsiteBaseUrl().trimEnd('/')

    /** The path relative to the authenticated site, or null for a link of another site. */
    @JvmStatic
    fun relativeUrl(url: String): String? {
        val basePath = Uri.parse(base).path?.trimEnd('/') ?: ""
        return when {
            url.startsWith(base) && (url.length == base.length || url[base.length] in "/?#") -> url.substring(base.length).ifEmpty { "/" }
            !url.startsWith("/") -> null
            basePath.isNotEmpty() && url.startsWith("$basePath/") -> url.substring(basePath.length)
            else -> url
        }
    }

    /** The absolute URL of a customer area link. */
    @JvmStatic
    fun absoluteUrl(url: String): String = relativeUrl(url)?.let { base + it } ?: url
}
