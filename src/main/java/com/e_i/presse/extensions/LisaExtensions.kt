package com.e_i.presse.extensions

import android.webkit.CookieManager
import com.ei.utils.EiCookieManager
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Starts the cookie jar with the cookies the device keeps for the server at baseUrl (the system's cookie store,
 * which outlives the process), for the whole server, so that a session opened earlier goes on.
 */
fun EiCookieManager._initialize(baseUrl: String) {
    val url = baseUrl.toHttpUrlOrNull()?.resolve("/") ?: return
    val stored = CookieManager.getInstance().getCookie(baseUrl) ?: return
    saveFromResponse(url, stored.split(";").mapNotNull { Cookie.parse(url, it.trim()) })
}
