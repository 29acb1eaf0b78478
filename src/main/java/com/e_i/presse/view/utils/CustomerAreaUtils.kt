package com.e_i.presse.view.utils

import android.net.Uri

/**
 * Links of the customer area.
 */
object CustomerAreaUtils {
    /** The page at url as shown inside the app: the url with the parameter app=1 added. */
    @JvmStatic
    fun getUrlOfCustomerAreaForApp(url: String): String =
        Uri.parse(url).buildUpon().appendQueryParameter("app", "1").build().toString()
}
