// Stand-in for the maker's framework object com.ei.utils.EiCookieManager.
package com.ei.utils

import android.webkit.CookieManager
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Cookie jar of the app's OkHttp client: keeps the cookies the servers set (the session cookie
 * among them) in memory and sends back those that match each request. A cookie set again replaces
 * the one of the same name, domain and path; an expired one removes it. The system's cookie store (web views, the
 * next start) is kept in step: every cookie set goes there too, an expired one removing its own.
 */
object EiCookieManager : CookieJar {
    private val cookies = mutableListOf<Cookie>()

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val now = System.currentTimeMillis()
        for (cookie in cookies) {
            this.cookies.removeAll { it.name == cookie.name && it.domain == cookie.domain && it.path == cookie.path }
            if (cookie.expiresAt > now) this.cookies.add(cookie)
            CookieManager.getInstance().setCookie(url.toString(), cookie.toString())
        }
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()
        cookies.removeAll { it.expiresAt <= now }
        return cookies.filter { it.matches(url) }
    }
}
